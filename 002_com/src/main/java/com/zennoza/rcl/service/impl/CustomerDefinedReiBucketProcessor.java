/*
 * Pre-execution step that delegates to the customer-defined bucket attached to the request's
 * execution inputs, passing the request info, the modified report and the extra args. When no
 * bucket is set it returns SUCCESSFUL unchanged.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

public class CustomerDefinedReiBucketProcessor implements IRerPreExecutionProcessor {

    /**
     * @see com.zennoza.rcl.service.IRerPreExecutionProcessor#processRequest(IRerPreExecutionContext,
     *      String)
     */
    @Override
    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext,
            String aExtraArgs) {
        try {
            ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();
            if (rerInfo.getReportExecutionInputs().getCustomerDefinedReiBucket() != null) {
                return rerInfo.getReportExecutionInputs().getCustomerDefinedReiBucket().doPreExecutionProcessing(rerInfo, aPreExecutionContext.getModifiedReport(), aExtraArgs);
            }
            else {
                return RerExecutionProcessorResult.SUCCESSFUL;
            }
        }
        catch (Exception e) {
            // Any exception, including one raised inside the bucket's own processing, is returned
            // as a failed result rather than thrown.
            return new RerExecutionProcessorResult(e);
        }

    }

}
