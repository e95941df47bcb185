/*
 * Unchecked base exception with the four standard constructor forms, each passing its message and
 * cause straight to RuntimeException.
 */
package com.zennoza.rcl.crn.exceptions;

public class ADFToolkitException extends RuntimeException
{
    public ADFToolkitException()
    {
    }

    public ADFToolkitException(String aMessage)
    {
        super(aMessage);
    }

    public ADFToolkitException(Throwable aCause)
    {
        super(aCause);
    }

    public ADFToolkitException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }
}
