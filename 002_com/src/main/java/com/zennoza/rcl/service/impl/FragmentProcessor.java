/*
 * Applies stored fragments to a report specification before the report runs. processRequest first
 * gathers the global fragments from the fragment service. It then adds any fragments tied to the
 * request's target report id, read through the fragment DAO bean. It applies them one by one to
 * the modified report's spec document. The first failing fragment ends the request with a failure
 * result, and any exception also becomes a failure result, so the method does not throw.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.reportservice.dao.IReportFragmentDao;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

/**
 * Pre-processor for crn requests. Applies all applicable fragments as determined by
 * the presence (or lack thereof) of associated reports.
 */
public class FragmentProcessor implements IRerPreExecutionProcessor {

    private static final Log log = LogFactory.getLog(FragmentProcessor.class);
    
    /**
     * Set through setFragmentService. If it is still null at the first request, processRequest
     * fills it from the application context bean named fragmentService and keeps it for later
     * calls.
     */
    IFragmentService fragmentService;
    
    public IFragmentService getFragmentService() {
        return fragmentService;
    }
    public void setFragmentService(IFragmentService aFragmentService) {
        fragmentService = aFragmentService;
    }

    public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs) {
        
        try {
            
            if (fragmentService == null) {
                fragmentService = (IFragmentService)AbstractRclAppContext.getAppContext().getBean("fragmentService");
            }
            
            ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();
            List<ReportFragment> allReportFragments = new ArrayList<ReportFragment>();
            
            // First get all global fragments applicable
            log.debug("retrieving global fragments");
            // Global fragments go into the list first, so they are applied first. The report's own
            // fragments then act on a document that already holds the global changes.
            List globalFragments = fragmentService.getAllGlobalFragments(false);
            if (globalFragments != null) {
                allReportFragments.addAll(globalFragments);
            }
            
            // Retrieve all applicable report specific fragments
            log.debug("pulling in report specific fragments");
            // This DAO is looked up from the application context on every call rather than kept in
            // a field. Without a target report id, only global fragments are used.
            IReportFragmentDao reportFragmentDao = (IReportFragmentDao)AbstractRclAppContext.getAppContext().getBean("reportFragmentDao");
            Long targetReportId = rerInfo.getTargetReportId();
            if (targetReportId != null) {
                allReportFragments.addAll(reportFragmentDao.getFragmentsForReportId(targetReportId));
            }
            
            // With no global or report-specific fragments, the spec document is left untouched and
            // the request counts as successful.
            if (allReportFragments.size() == 0) {
                log.debug("no associated or global fragments, nothing to do");
                return RerExecutionProcessorResult.SUCCESSFUL;
            }
            
            // Apply each fragment in sequence; we have effectively an additive strategy here
            log.debug("applying all [" + allReportFragments.size() + "] fragments");
            Document reportSpecDom = aPreExecutionContext.getModifiedReport().getReportSpecDocument();
            for (Iterator it = allReportFragments.iterator(); it.hasNext();) {
                
                ReportFragment fragment = (ReportFragment)it.next();
                log.debug("applying [" + fragment.getName() + "]");
                // Every fragment gets the same document object, so the list order is the order of
                // application.
                boolean succeeded = fragment.apply(rerInfo, reportSpecDom);
                if (!succeeded) {
                    
                    // If a single thing can not be applied, we bomb out
                    log.error("Failed to apply fragment [" + fragment.getName() + "] aborting request");
                    // Fragments applied before the failing one are not rolled back here, and the
                    // ones after it are never applied.
                    return new RerExecutionProcessorResult("Failed to apply fragment [" + fragment.getName() + "] aborting request", null);
                }
            }
        }
        
        /* Catch RuntimeExceptions as well. */
        catch (Exception e) {
            // Catching Exception also covers runtime failures from the context lookup, the DAOs or
            // a fragment, and turns them into a failure result.
            return new RerExecutionProcessorResult(e);
        }
        
        return RerExecutionProcessorResult.SUCCESSFUL;
    }
}
