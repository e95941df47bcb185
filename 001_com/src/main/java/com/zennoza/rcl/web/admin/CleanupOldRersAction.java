/*
 * Admin action that asks the report service to remove expired report instances, logs who started
 * it, and forwards to success with a confirmation in the rclMessage request attribute.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class CleanupOldRersAction extends AbstractRclAction {
  private static final Log log = LogFactory.getLog(CleanupOldRersAction.class);

  public ActionForward executeAction(IActionContext aContext) {
    log.info("*** user [" + aContext.getCurrentUser().getLogon() + "] is initiating cleanup of all expired RERs.");
    // Runs synchronously, so the message and forward come only after cleanup returns; an exception
    // here skips both.
    super.getReportService().cleanUpOldReportInstances();
    log.debug("finished cleaning up old RERs");

    aContext.getRequest().setAttribute("rclMessage", "All expired RER's have been removed.");

    return aContext.getMapping().findForward("success");
  }
}
