/*
 * Runs the content management service's scan for report changes synchronously, then stores a
 * completion message on the request and forwards to "success".
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Scans Cognos for report changes
 */
public class ScanReportsAction extends AbstractRclAction {

   /**
    * logger
    */
   private static final Log log = LogFactory.getLog(ScanReportsAction.class);

   /**
    * {@inheritDoc}
    */
   public ActionForward executeAction(IActionContext aContext) {

      log.debug("kicking off scan");
      super.getContentManagementService().scanCognosForReportChanges();
      log.debug("finished with scan");
      // The "rclMessage" request attribute is only set once the scan call returns, so a failed
      // scan never shows "Scan complete."
      aContext.getRequest().setAttribute("rclMessage", "Scan complete.");
      return aContext.getMapping().findForward("success");
   }
}
