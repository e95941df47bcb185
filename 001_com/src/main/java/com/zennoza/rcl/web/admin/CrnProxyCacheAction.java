/*
 * Admin action that inspects and flushes the CRN proxy cache, choosing what to do from the action
 * mapping's parameter string. view copies the cache contents into the form, flushSingle flushes
 * the entry for one namespace and username, and flushAll empties the whole cache. Each of these
 * goes to the view forward, and any other parameter throws IllegalStateException.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.crn.CrnProxyCache;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Collections;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class CrnProxyCacheAction extends AbstractRclAction {
  private static final Log log = LogFactory.getLog(CrnProxyCacheAction.class);

  public ActionForward executeAction(IActionContext aContext) {
    CrnProxyCacheForm form = (CrnProxyCacheForm) aContext.getForm();

    if ("view".equals(aContext.getMapping().getParameter())) {
      form.setCachedItems(CrnProxyCache.getInstance().listContents());
      return aContext.getMapping().findForward("view");
    }

    if ("flushSingle".equals(aContext.getMapping().getParameter())) {
      CrnSettingsAndCredentials currentUserCrnSettingsAndCredentials = super.getCurrentUserCrnSettingsAndCredentials();
      // Only the settings come from the current user; the credentials are built from the form's
      // namespace and username together with a fixed password string.
      CrnSettingsAndCredentials flushCrnSettingsAndCredentials = new CrnSettingsAndCredentials(
        currentUserCrnSettingsAndCredentials.getCrnSettings(),
        new DefaultCrnCredentials(form.getNamespace(), form.getUsername(), "bleh"));
      log.debug("removing cached proxy for [" + flushCrnSettingsAndCredentials + "]");
      // Wrapped as a one-element list for the list form of flushCrnProxyCache.
      super.getReportService().flushCrnProxyCache(Collections.singletonList(flushCrnSettingsAndCredentials));
      return aContext.getMapping().findForward("view");
    }

    if ("flushAll".equals(aContext.getMapping().getParameter())) {
      log.debug("flushing entire CrnProxyCache...");
      super.getReportService().flushCrnProxyCache();
      return aContext.getMapping().findForward("view");
    }

    throw new IllegalStateException("don't know how to handle parameter [" + aContext.getMapping().getParameter());
  }
}
