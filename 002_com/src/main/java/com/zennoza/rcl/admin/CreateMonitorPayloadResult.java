/*
 * Carries the outcome of building a monitor payload: on success the zip File, on failure the
 * reason and code held by BaseResult, with the payload left null.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.base.BaseResult;

import java.io.File;

public class CreateMonitorPayloadResult extends BaseResult
{
    //~ Instance fields ------------------------------------------------------------------------------------------------

    private File payload;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public CreateMonitorPayloadResult( File aPayload )
    {
        super();

        payload = aPayload;
    }

    public CreateMonitorPayloadResult( String aFailureReason,
                                       int aFailureReasonCode )
    {
        super( aFailureReason, aFailureReasonCode );
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public File getPayload()
    {
        return payload;
    }

    //~ Inner Classes --------------------------------------------------------------------------------------------------

    public static class FailureCode extends BaseResult.FailureCode
    {
        /**
         * Codes continue from getMaxId(): each constant takes the current nextId and then
         * increments it, so if getMaxId() returned 5, EXCEEDS_MAXIMUM_SIZE would be 5 and
         * NO_SUCH_LOG_DIR 6. nextId must stay declared above the constants because static
         * initializers run in textual order.
         */
        private static int nextId = getMaxId();

        public static final int EXCEEDS_MAXIMUM_SIZE = nextId++;
        public static final int NO_SUCH_LOG_DIR      = nextId++;
    }
}
