/*
 * Specialises the wrapped SOAP fault for authentication. isPasswordExpired reports whether any
 * error code extracted from the fault details equals one fixed code.
 */
package com.zennoza.rcl.crn.exceptions;

import java.util.List;

import org.apache.axis.AxisFault;

public class CrnAuthenticationException extends CognosWrappedException
{

    public CrnAuthenticationException(AxisFault aCrnException)
    {
        super(aCrnException);
    }

    public boolean isPasswordExpired()
    {
        List errorCodes = getCrnErrorCodes();
        return errorCodes.contains("CAM-AAA-0095");
    }
}
