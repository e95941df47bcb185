/*
 * Admin action that flushes the report service's reference-data cache and parameter-value cache,
 * logs the initiating user, and forwards to success with a message that the flush has been
 * initiated.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class FlushCachesAction extends AbstractRclAction {
  private static final Log log = LogFactory.getLog(FlushCachesAction.class);

  public ActionForward executeAction(IActionContext aContext) {
    log.info("flushing caches, initiated by user [" + aContext.getCurrentUser().getLogon() + "]");
    IReportService reportService = super.getReportService();
    // Reference data is flushed first; if that call throws, the parameter-value flush is not
    // attempted.
    reportService.flushReferenceDataCache();
    reportService.flushParamValueCache();
    aContext.getRequest().setAttribute("rclMessage", "Cache flush has been initiated.");
    return aContext.getMapping().findForward("success");
  }
}
