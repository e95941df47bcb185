/*
 * Handles schedule commands from the workspace, choosing one private handler from the Struts
 * mapping parameter. Per-schedule handlers read the ids from ManageScheduleForm and call the
 * scheduler service. They then put a localized, JavaScript-escaped status message into the
 * clientJs request attribute and forward to success. pauseAll and resumeAll act on the whole
 * report scheduler and return null, so no view is forwarded.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.scheduler.ScheduleStatusEnum;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

/**
 * Manages report schedules by dispatching to sub methods based on the mapping
 * parameter.
 * 
 */
public class ManageScheduleAction extends AbstractRclAction {

    /**
     * @see com.zennoza.rcl.web.framework.AbstractRclAction#executeAction(IActionContext)
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {

        // dispatch based on parameter
        String param = aContext.getMapping().getParameter();
        // Comparing from the literal side means a null parameter throws nothing here and simply
        // falls through the checks.
        if ("delete".equals(param)) {
            return this.deleteSchedule(aContext);
        } else if ("pause".equals(param)) {
            return this.pauseSchedule(aContext);
        } else if ("run".equals(param)) {
            return this.runSchedule(aContext);
        } else if ("pauseAll".equals(param)) {
            return this.pauseAll(aContext);
        } else if ("resumeAll".equals(param)) {
            return this.resumeAll(aContext);    
        } else {
            // Resume is the default branch, so a mapping whose parameter is null or matches none
            // of the names above resumes the selected schedules.
            return this.resumeSchedule(aContext);
        }
    }

    /**
     * Delete a report schedule.
     * 
     * @param aContext
     *            The current request context.
     * @return The forwarder to the success page
     */
    private ActionForward deleteSchedule(IActionContext aContext) {
        ManageScheduleForm form = (ManageScheduleForm) aContext.getForm();
        
        // All selected ids go to the service in one call.
        super.getSchedulerService().deleteSchedules(form.getScheduleIds());

        MessageSource localizedStrings = getLocalizedStrings();
        // The message is escaped because it sits inside a single-quoted JavaScript string. The
        // added setTimeout calls uiController.refreshPage after 2000 ms, so the message is visible
        // for two seconds before the refresh.
        StringBuffer clientJs = new StringBuffer(
                "uiController.setServerInfoMessage('<p>" + StringEscapeUtils.escapeJavaScript(localizedStrings.getMessage(
                        "pleaseWaitDiv.scheduler.deleted", new Object[0], getUserLocale().getJavaLocale())) + "</p>');"
                        + "setTimeout('uiController.refreshPage();', 2000);");
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("success");
    }

    /**
     * Pauses a report schedule.
     * 
     * @param aContext
     *            The current request context.
     * @return The forwarder to the success page
     */
    private ActionForward pauseSchedule(IActionContext aContext) {
        MessageSource localizedStrings = getLocalizedStrings();

        ManageScheduleForm form = (ManageScheduleForm) aContext.getForm();

        // Pauses only the schedules whose ids the form carries. Unlike delete, no page refresh is
        // queued.
        super.getSchedulerService().pauseSchedules(form.getScheduleIds());

        StringBuffer clientJs = new StringBuffer("uiController.setServerInfoMessage('<p>"
                + StringEscapeUtils.escapeJavaScript(localizedStrings.getMessage("pleaseWaitDiv.scheduler.paused", new Object[0],
                        getUserLocale().getJavaLocale())) + "</p>');");
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("success");
    }

    /**
     * Resumes a report schedule.
     * 
     * @param aContext
     *            The current request context.
     * @return The forwarder to the success page
     */
    private ActionForward resumeSchedule(IActionContext aContext) {
        ManageScheduleForm form = (ManageScheduleForm) aContext.getForm();

        StringBuffer clientJs = new StringBuffer();
        MessageSource localizedStrings = getLocalizedStrings();

        // Schedules are resumed only while the report scheduler status is NORMAL. Otherwise no
        // service call is made and the user sees the pausedByAdmin message instead of the resumed
        // one.
        if (ScheduleStatusEnum.NORMAL == super.getSchedulerService().getReportSchedulerStatus()) {

            super.getSchedulerService().resumeSchedules(form.getScheduleIds());

            clientJs.append("uiController.setServerInfoMessage('<p>"
                    + StringEscapeUtils.escapeJavaScript(localizedStrings.getMessage("pleaseWaitDiv.scheduler.resumed", new Object[0],
                            getUserLocale().getJavaLocale())) + "</p>');");
        } else {
            clientJs.append("uiController.setServerInfoMessage('<p>"
                    + StringEscapeUtils.escapeJavaScript(localizedStrings.getMessage("pleaseWaitDiv.scheduler.pausedByAdmin", new Object[0],
                            getUserLocale().getJavaLocale())) + "</p>');");
        }

        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("success");
    }

    /**
     * Executes a report schedule now.
     * 
     * @param aContext
     *            The current request context.
     * @return The forwarder to the success page
     */
    private ActionForward runSchedule(IActionContext aContext) {

        ManageScheduleForm form = (ManageScheduleForm) aContext.getForm();

        // Runs the selected schedules now rather than waiting for their next run time.
        super.getSchedulerService().executeSchedule(form.getScheduleIds());

        MessageSource localizedStrings = getLocalizedStrings();

        StringBuffer clientJs = new StringBuffer("uiController.setServerInfoMessage('<p>"
                + StringEscapeUtils.escapeJavaScript(localizedStrings.getMessage("pleaseWaitDiv.scheduler.executed", new Object[0],
                        getUserLocale().getJavaLocale())) + "</p>');");
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("success");
    }

    private ActionForward pauseAll(IActionContext aContext) {
        // Acts on the report scheduler itself, not on listed schedules. Returning null forwards to
        // no view and sets no clientJs message.
        this.getSchedulerService().pauseReportScheduler();
        return null;
    }

    private ActionForward resumeAll(IActionContext aContext) {
        // Resumes the report scheduler as a whole. Like pauseAll, it returns null with no message.
        this.getSchedulerService().resumeReportScheduler();
        return null;
    }
}
