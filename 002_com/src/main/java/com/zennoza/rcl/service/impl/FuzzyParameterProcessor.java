package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.IParameterResolutionContext;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.service.IFuzzyParameterProcessor;
import com.zennoza.rcl.service.IRerPreExecutionContext;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Processor for resolving or binding fuzzy ranges to specific values. This
 * processor requires the target request to contain a {@link ReportParameterSet} and
 * will then resolve any range bindings.
 */
public class FuzzyParameterProcessor implements IFuzzyParameterProcessor {

    private static final Log log = LogFactory.getLog(FuzzyParameterProcessor.class);
    
    /**
     * Resolution context carrying the requesting user and the time of resolution.
     */
    private static class DefaultParameterResolutionContext implements IParameterResolutionContext {

        private Long currentUserId;
        private Date resolutionTime;
        
        public DefaultParameterResolutionContext(Long aCurrentUserId, Date aResolutionTime) {
            currentUserId = aCurrentUserId;
            resolutionTime = aResolutionTime;
        }
        
        /* (non-Javadoc)
         * @see com.zennoza.rcl.core.IParameterResolutionContext#getCurrentUserId()
         */
        public Long getCurrentUserId() {
            return currentUserId;
        }
        
        /* (non-Javadoc)
         * @see com.zennoza.rcl.core.IParameterResolutionContext#getResolutionTime()
         */
        public Date getResolutionTime() {
            return resolutionTime;
        }
    }
    
    /**
     * Fuzzy parameter ranges are resolved against the requesting user and the current time. The
     * request must carry a parameter set; a missing one surfaces as an exception, which becomes a
     * failed result.
     */
    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        
        try {
            ReportParameterSet parameterSet = aPreExecutionContext.getRerInfo().getReportExecutionInputs().getParameterSet();
            // One timestamp is taken per request, so every fuzzy value in the set resolves against
            // the same instant.
            parameterSet.resolveFuzzyValues(new DefaultParameterResolutionContext(
                aPreExecutionContext.getRerInfo().getUserId(), getCurrentDate()));
        }
        
        /* Catch RuntimeExceptions as well. */
        catch (Exception e) {
            return new RerExecutionProcessorResult(e);
        }
        
        return RerExecutionProcessorResult.SUCCESSFUL;
    }
    
    private Date getCurrentDate() {
        return new Date();
    }
}
