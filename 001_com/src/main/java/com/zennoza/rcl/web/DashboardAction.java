/*
 * Handles the dashboard requests of a Struts action. The mapping parameter picks one of these:
 * delete a dashboard, show the user's default dashboard, show one page's columns, log debug
 * details, or build a JavaScript snippet that points an iframe at a report output. Both view paths
 * first call ensureUserHasDashboard. If the user has no default dashboard, it creates one from the
 * first available template and saves it as the default. Data for the views and error texts travel
 * as request attributes, and failures use the "rclMessage" attribute with the "displayMessage"
 * forward.
 */
package com.zennoza.rcl.web;

import com.zennoza.rcl.core.Dashboard;
import com.zennoza.rcl.core.DashboardPage;
import com.zennoza.rcl.core.DashboardTemplateSummary;
import com.zennoza.rcl.core.IDashboardModule;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.service.results.CreateResult;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.FetchResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Collection;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class DashboardAction extends AbstractRclAction {
    private static final Log log = LogFactory.getLog(DashboardAction.class);

    
    
  
    
    public ActionForward executeAction(IActionContext aContext) {
        
        // The mapping parameter is compared against fixed names. Any other value, including null,
        // falls through to editDashboardModule.
        if ("deleteDashboard".equals(aContext.getMapping().getParameter()))
            return deleteDashboard(aContext);
        else if ("viewDashboardTab".equals(aContext.getMapping().getParameter()))
            return viewDashboardTab(aContext);
        else if ("viewDashboard".equals(aContext.getMapping().getParameter()))
            return viewDashboard(aContext);
        else if ("debug".equals(aContext.getMapping().getParameter()))
            return debugDashboard(aContext);
        
        return editDashboardModule(aContext);
    }
    
    
    
    /**
     * Deletes the dashboard whose id is on the form. Success or failure only changes the message
     * text, and both cases end at "displayMessage".
     */
    private ActionForward deleteDashboard(IActionContext aContext) {
        DashboardForm dashForm = (DashboardForm) aContext.getForm();
        log.debug("deleting dashboard [" + dashForm.getDashboardId() + "]");
        DeleteResult result = getDashboardService().deleteDashboard(dashForm.getDashboardId());
        aContext.getRequest().setAttribute("rclMessage", result.succeeded() ? "dashboard was deleted" : "delete failed: " + result.getFailureReason());
        return aContext.getMapping().findForward("displayMessage");
        
    }
    
    /**
     * Responds with client side update for specified RRO.
     */
    private ActionForward editDashboardModule(IActionContext aContext) {
        // Both request parameters go straight into the script below, so null or empty values reach
        // the generated string unchecked.
        String module = aContext.getRequest().getParameter("editModule");
        String newModuleId = aContext.getRequest().getParameter("selectionId");
        // escapeJavaScript keeps quotes in the parameters from ending the JavaScript string
        // literals early. For example, editModule "3" and selectionId "42" produce
        // document.getElementById('iframe3').src = '/rcl/secure/reportOutputs/42.HTML';
        StringBuffer clientJs = new StringBuffer("document.getElementById('iframe" + StringEscapeUtils.escapeJavaScript(module) + "').src = '/rcl/secure/reportOutputs/" + StringEscapeUtils.escapeJavaScript(newModuleId) + ".HTML';");
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("clientJs");
    }
   
    
    /**
     * Retrieves dashboard for user and navs to the dashboard including all pages.
     */
    private ActionForward viewDashboard(IActionContext aContext) {
        
        // On false, ensureUserHasDashboard has already put the reason into "rclMessage".
        if (!ensureUserHasDashboard(aContext))
            return aContext.getMapping().findForward("displayMessage");
        
        // This is read after ensureUserHasDashboard, which may have just set it from a newly
        // created dashboard.
        Long dashboardId = aContext.getCurrentUser().getPreferences().getDefaultDashboardId();
        FetchResult<Dashboard> dashboard = getDashboardService().getDashboard(dashboardId);
        // A failed fetch and a successful fetch with no dashboard are handled the same way: logged
        // and reported as not found.
        if (dashboard.failed() || dashboard.getFetched() == null) {
            log.error("failed to find dashboard [" + dashboardId + "] - " + dashboard.getFailureReason());
            aContext.getRequest().setAttribute("rclMessage", "failed to find dashboard [" + dashboardId + "]");
            return aContext.getMapping().findForward("displayMessage");
        }
        aContext.getRequest().setAttribute("dashboard", dashboard.getFetched());
        return aContext.getMapping().findForward("display");
    }
    
    /**
     * Sets the columns of a single dashboard tab as request attributes then navs to that tab.
     */
    private ActionForward viewDashboardTab(IActionContext aContext) {
        if (!ensureUserHasDashboard(aContext))
            return aContext.getMapping().findForward("displayMessage");
        
        // Long.parseLong throws NumberFormatException when "dashboardPageId" is missing or not
        // numeric, and nothing in this method catches it.
        Long dashboardPageId = Long.parseLong(aContext.getRequest().getParameter("dashboardPageId"));
        FetchResult<DashboardPage> getPageResult = getDashboardService().getDashboardPage(dashboardPageId);
        
        if (getPageResult.failed()) {
            log.error(getPageResult.getFailureReason());
            aContext.getRequest().setAttribute("rclMessage", "failed to find dashboardPageId [" + dashboardPageId + "] - " + getPageResult.getFailureReason());
            return aContext.getMapping().findForward("displayMessage");
        }
        
        DashboardPage dashboardPage = getPageResult.getFetched();
        
        // The "displayTab" view receives the page's columns and its column count as separate
        // attributes.
        aContext.getRequest().setAttribute("columns", dashboardPage.getDashboardColumns());
        aContext.getRequest().setAttribute("columnSize", dashboardPage.getNumberOfColumns());
        return aContext.getMapping().findForward("displayTab");
    }
    
    
    /**
     * Checks to see if the user has a dashboard stored in preferences and if not creates a new dashboard.
     */
    private boolean ensureUserHasDashboard(IActionContext aContext) {
        UserPreference userPrefs = aContext.getCurrentUser().getPreferences();
        
        // The rest runs only when the preferences hold no default dashboard. An existing default
        // is never checked or replaced here.
        if (userPrefs.getDefaultDashboardId() == null) {
            
            Collection<DashboardTemplateSummary> availTemplatesForUser = getDashboardService().getAvailableDashboardTemplatesForUser(aContext.getCurrentUser().getId());
            
            // With no templates the user cannot get a dashboard, so the method stops with a
            // message and returns false.
            if (availTemplatesForUser.size() == 0) {
                String errorMessage = "user has no dashboard and there are no available dashboard templates";
                log.error("user has no dashboard and there are no available dashboard templates");
                aContext.getRequest().setAttribute("rclMessage", "user has no dashboard and there are no available dashboard templates");
                return false;
            }
            
            // The first template in the collection's iteration order is used, so the choice
            // depends on the order the service returns.
            DashboardTemplateSummary template = availTemplatesForUser.iterator().next();
            
            log.debug("setting user [" + aContext.getCurrentUser().getLogon() + "]'s default dashboard to a dashboard created from template [" + template.getId() + "]");
            CreateResult<Dashboard> createResult = getDashboardService().createDashboardFromTemplate(template.getId(), aContext.getCurrentUser().getId());
            // Only a null created dashboard counts as failure here. The result is not otherwise
            // checked.
            if (createResult.getCreated() == null) {
                log.error("failed to create dashboard from template [" + template.getId() + "]");
                aContext.getRequest().setAttribute("rclMessage", "failed to create dashboard from template [" + template.getId() + "]");
                return false;
            }
            // The new id is stored in the preferences, and then the user is saved through the user
            // service.
            userPrefs.setDefaultDashboardId(createResult.getCreated().getId());
            getUserService().saveUser(aContext.getCurrentUser());
            
            
        }
        
        // Returns true both when a default already existed and when one was just created.
        return true;
    }
    
    /**
     * Logs the module, page and dashboard for each id present on the form and skips any that are
     * null. It returns null, so Struts follows no forward.
     */
    private ActionForward debugDashboard(IActionContext aContext) {
        DashboardForm dashForm = (DashboardForm) aContext.getForm();
        Long moduleId = dashForm.getDashboardModuleId();
        
        if (moduleId != null) {
            FetchResult<IDashboardModule> dashboardModule = getDashboardService().getDashboardModule(moduleId);
            log.debug("dashboardModule = [" + dashboardModule.getFetched() + "]");
        }
        
        Long pageId = dashForm.getDashboardPageId();
        
        if (pageId != null) {
            FetchResult<DashboardPage> dashboardPage = getDashboardService().getDashboardPage(pageId);
            log.debug("dashboardPage = [" + dashboardPage.getFetched() + "]");
        }
        
        Long dashboardId = dashForm.getDashboardId();
        
        if (dashboardId != null) {
            FetchResult<Dashboard> dashboard =  getDashboardService().getDashboard(dashboardId);
            log.debug("dashboard = [" + dashboard.getFetched() + "]");
        }
        return null;
    }
    
    
}
