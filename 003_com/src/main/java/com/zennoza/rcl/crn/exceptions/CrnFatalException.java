/*
 * Marks a wrapped SOAP fault as a distinct type without adding behaviour.
 */
package com.zennoza.rcl.crn.exceptions;

import org.apache.axis.AxisFault;

public class CrnFatalException extends CognosWrappedException
{
    public CrnFatalException(AxisFault aAxisFault)
    {
        super(aAxisFault);
    }
}
