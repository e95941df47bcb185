package com.zennoza.rcl.crn.exceptions;

import java.util.HashMap;
import java.util.Map;

/**
 * Friendly messages for the Cognos error codes the toolkit knows about.
 */
public class AxisFaultParseUtil
{
    private static final Map knownErrorMessages = new HashMap();

    static
    {
        knownErrorMessages.put("CAM-AAA-0095", "The password has expired.");
        knownErrorMessages.put("CM-REQ-4024", "An object with this name already exists.");
        knownErrorMessages.put("CM-REQ-4159", "The request is missing the conversation context.");
        knownErrorMessages.put("CM-REQ-4218", "The target object was not found.");
        knownErrorMessages.put("CM-CAM-4005", "The session is no longer valid.");
        knownErrorMessages.put("DPR-ERR-2002", "The dispatcher could not process the request.");
        knownErrorMessages.put("RSV-SRV-0001", "The request is missing the id element.");
    }

    /**
     * @return the message for a known code, or "" for any other code
     */
    public static String getKnownErrorMessage(String anErrorCode)
    {
        String message = (String) knownErrorMessages.get(anErrorCode);
        return message != null ? message : "";
    }
}
