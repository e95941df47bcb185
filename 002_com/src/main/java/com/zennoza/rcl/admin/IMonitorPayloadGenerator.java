package com.zennoza.rcl.admin;

import java.util.List;

/**
 * The Monitor Payload Generator is responsible for creating the payload.
 */
public interface IMonitorPayloadGenerator
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    static final String BEAN_NAME = "rclMonitorPayloadGenerator";

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * @param aMonitorFunctionContributors - list of IMonitorFunctionContributor elements
     * @return - the result, carrying the payload on success or the failure reason on failure.
     * @see com.zennoza.rcl.admin.IMonitorFunctionContributor
     */
    CreateMonitorPayloadResult createPayload( List aMonitorFunctionContributors );
}
