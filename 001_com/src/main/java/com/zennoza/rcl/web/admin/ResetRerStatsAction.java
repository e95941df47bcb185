/*
 * Clears the RER statistics kept by the report service, then forwards to "executed"; it has no
 * form and reads nothing from the request.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Resets the RER statistics held by the report service
 */
public class ResetRerStatsAction extends AbstractRclAction {

   /**
    * logger
    */
   private static final Log log = LogFactory.getLog(ResetRerStatsAction.class);

   /**
    * {@inheritDoc}
    */
   public ActionForward executeAction(IActionContext aContext) {

      log.debug("Resetting RerStatistics ...");
      // If this call throws, no forward is returned.
      super.getReportService().resetRerStats();
      return aContext.getMapping().findForward("executed");
   }
}
