package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.ISortOverridesProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * performs processing of sort overrides
 */
public class SortOverridesProcessor implements ISortOverridesProcessor {

    private static final Log log = LogFactory.getLog(SortOverridesProcessor.class);

    /**
     * processes all the sort overrides that have been defined on the rer,
     * applying them to the modified report of the pre-execution context.
     *
     * @param aPreExecutionContext
     * @param aExtraArgs
     * @return
     */
    @Override
    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        try{
            //retrieve the rer info so we can see what the inputs are
            ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();

            //now, check to see if the request has sort overrides defined
            if (rerInfo.getReportExecutionInputs().getSortOverrides().hasOverridesDefined()) {
                log.debug("applying sort overrides for RER [" + rerInfo.getRerId() + "]");
                rerInfo.getReportExecutionInputs().getSortOverrides().applyToReport(aPreExecutionContext.getModifiedReport());
            } else {
                log.debug("no sort overrides for RER [" + rerInfo.getRerId() + "]");
            }

            //return success
            return RerExecutionProcessorResult.SUCCESSFUL;
        } catch (Exception e) {
            return new RerExecutionProcessorResult(e);
        }
    }
}
