package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.core.RuntimeFilter;
import com.zennoza.rcl.crn.FilterUsageEnum;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRuntimeFilterProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * performs processing of runtime filters
 * 
 */
public class RuntimeFilterProcessor implements IRuntimeFilterProcessor {

    private static final Log log = LogFactory.getLog(RuntimeFilterProcessor.class);

    /**
     * applies all of the runtime filters found in the rer to the target
     * crnreport object that is supplied as part of the pre-execution context.
     *
     * each filter is added to the report as a required detail filter.
     *
     * @param aPreExecutionContext context object supplied by chain service
     * @param aExtraArgs optional extra arguments
     * @return result object indicating success or failure
     */
    @Override
    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        try {
        //retrieve the rer info so we can see what the inputs are
        ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();

        //now, check to see if the request has runtime filters present
        List runtimeFilters = rerInfo.getReportExecutionInputs().getRuntimeFilters().getFilters();

        if (runtimeFilters.size() > 0) {
            log.debug("applying [" + runtimeFilters.size() + "] runtime filters to RER [" + rerInfo.getRerId() + "]");

            //loop through all the runtime filters that have been defined and access the model to add
            // in each filter
            for (Iterator it = runtimeFilters.iterator(); it.hasNext(); ) {
                RuntimeFilter filter = (RuntimeFilter) it.next();

                aPreExecutionContext.getModifiedReport().addDetailFilter(filter.getQuery(),
                                                   filter.getRuntimeFilterExpression().getExpression(),
                                                   FilterUsageEnum.REQUIRED,
                                                   false);
            }
        }

        return RerExecutionProcessorResult.SUCCESSFUL;
        } catch (Exception e) {
            log.error(e);
            return new RerExecutionProcessorResult(e);
        }
    }

}
