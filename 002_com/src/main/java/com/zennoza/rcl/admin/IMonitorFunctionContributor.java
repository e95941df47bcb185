package com.zennoza.rcl.admin;

/**
 * Each implementation will be asked to add to the MonitorPayloadGenerator's zip output stream.
 *
 * @see IMonitorPayloadGenerator
 */
public interface IMonitorFunctionContributor
{
    //~ Methods --------------------------------------------------------------------------------------------------------

    void contribute( MonitorFunctionContributorContext aContext );

    /**
     * Returns the thing which is contributing, for example the classname
     */
    String getName();
}
