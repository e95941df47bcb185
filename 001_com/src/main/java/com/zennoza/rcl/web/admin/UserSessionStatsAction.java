/*
 * Lists the active user sessions for the admin page. It handles only the "showActive" mapping
 * parameter: it fetches the sessions from the statistics service, stores them in the form and
 * forwards to "listUserSessions". Any other parameter throws IllegalStateException.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.service.IStatisticsService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class UserSessionStatsAction extends AbstractRclAction {

   private static final Log log = LogFactory.getLog(CrnProxyCacheAction.class);

   /**
    * {@inheritDoc}
    */
   public ActionForward executeAction(IActionContext aContext) {

     UserSessionStatsForm form = (UserSessionStatsForm)aContext.getForm();
     if ("showActive".equals(aContext.getMapping().getParameter())) {
        // The service is looked up by the bean name "statisticsService" and cast, so that bean
        // must implement IStatisticsService.
        IStatisticsService statsService = (IStatisticsService)super.getBean("statisticsService");
        form.setActiveSessions(statsService.getActiveUserSessions());
        return aContext.getMapping().findForward("listUserSessions");
     }
     else {
        throw new IllegalStateException("don't know how to handle parameter [" + aContext.getMapping().getParameter());
     }

   }
}
