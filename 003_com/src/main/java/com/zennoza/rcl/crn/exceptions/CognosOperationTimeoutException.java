/*
 * Unchecked exception derived from ADFToolkitException, so handlers for that type also catch it.
 * Each constructor forwards its message and cause unchanged.
 */
package com.zennoza.rcl.crn.exceptions;

public class CognosOperationTimeoutException extends ADFToolkitException
{
    public CognosOperationTimeoutException()
    {
    }

    public CognosOperationTimeoutException(String aMessage)
    {
        super(aMessage);
    }

    public CognosOperationTimeoutException(Throwable aCause)
    {
        super(aCause);
    }

    public CognosOperationTimeoutException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }
}
