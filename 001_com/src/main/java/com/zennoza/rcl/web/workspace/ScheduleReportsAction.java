/*
 * Drives a multi-step schedule wizard and a schedule properties lookup, choosing the handler from
 * the action mapping's parameter. Starting a schedule loads the target content nodes and resets
 * the form. Editing loads a stored schedule into the form. Wizard gestures either jump to a named
 * step, go back to "type", or save. Saving turns the form's schedule type and sub-choices into one
 * details object, then updates the stored schedule or creates a new one, and hands back a script
 * that refreshes the opener window and closes the dialog. State between steps lives in the
 * ScheduleReportsForm. Every forward to the "type" step first reloads the private and public
 * folder trees into that form.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.scheduler.DailyScheduleDetails;
import com.zennoza.rcl.scheduler.HourlyScheduleDetails;
import com.zennoza.rcl.scheduler.IPersistentScheduleDetails;
import com.zennoza.rcl.scheduler.MinutelyScheduleDetails;
import com.zennoza.rcl.scheduler.MonthlyScheduleDetails;
import com.zennoza.rcl.scheduler.OnceScheduleDetails;
import com.zennoza.rcl.scheduler.RelativeMonthlyScheduleDetails;
import com.zennoza.rcl.scheduler.RelativeYearlyScheduleDetails;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleTypeEnum;
import com.zennoza.rcl.scheduler.WeeklyScheduleDetails;
import com.zennoza.rcl.scheduler.YearlyScheduleDetails;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.results.GetFolderResult;
import org.json.JSONArray;
import org.json.JSONObject;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ScheduleReportsAction extends AbstractRclAction {
  /**
   * Written to at debug level before each save, and at error level when getProperties fails.
   */
  private static final Log log = LogFactory.getLog(ScheduleReportsAction.class);
  
  /**
   * Together with null, a schedule id equal to this value marks a schedule that has not been
   * stored yet. saveSchedule compares with equals, so any Long holding 0 counts.
   */
  private static final Long ZERO_LONG = new Long("0");
  
  @Override
  public ActionForward executeAction(IActionContext aContext) {
    ActionForward actionForward = null;
    String param = aContext.getMapping().getParameter();
    
    if ("newSchedule".equals(param)) {
      actionForward = newSchedule(aContext);
    } else if ("editSchedule".equals(param)) {
      actionForward = editSchedule(aContext);
    } else if ("scheduleWizardGesture".equals(param)) {
      actionForward = processScheduleDialogGestures(aContext);
    } else if ("getProperties".equals(param)) {
      actionForward = getProperties(aContext);
    } else {
      throw new RuntimeException("Invalid parameter [" + param + "]");
    }
    
    return actionForward;
  }

  /**
   * Fills the form with two folder trees: the user's private folders from getMyFoldersPath and the
   * root public content folders. Both lookups use the same user session context. forward calls
   * this only when the destination is "type".
   */
  private void populateFolders(IActionContext aContext) {
    ScheduleReportsForm form = (ScheduleReportsForm)aContext.getForm();
    IRclUser currentUser = aContext.getCurrentUser();
    GetFolderResult myFoldersResult = super.getContentManagementService()
        .getFolderTreeByPath(currentUser.getMyFoldersPath(), getUserRclSessionContext());
    form.setRootPrivateFolder(myFoldersResult.getFolder());
    GetFolderResult publicFoldersResult = super.getContentManagementService()
    .getFolderTreeByPath(currentUser.getRootPublicContentFolderPath(), getUserRclSessionContext());
    form.setRootReportsFolder(publicFoldersResult.getFolder());
  }

  /**
   * A "jumpTo" gesture forwards to whatever step name the form holds, and "save" persists the
   * schedule. Any other gesture returns to "type". A null gesture throws NullPointerException,
   * because equals is called on it.
   */
  private ActionForward processScheduleDialogGestures(IActionContext aContext) {
    ScheduleReportsForm form = (ScheduleReportsForm)aContext.getForm();

    if (form.getViewGesture().equals("jumpTo")) {
      final String jumpTo = form.getJumpTo();
      // This passes through forward, so a jump whose target is "type" also reloads the folder
      // trees.
      return forward(aContext, jumpTo);
    } else if (form.getViewGesture().equals("save")) {
      return saveSchedule(aContext);
    }
    
    // Stepping back to "type" in the Wizard
    return forward(aContext, "type");
  }

  /**
   * Turns the submitted target ids into content nodes before the form is reset for a new schedule.
   * Order matters if initializeForNewSchedule clears the target ids. The wizard then opens at
   * "type", which loads the folders.
   */
  private ActionForward newSchedule(IActionContext aContext) {
    ScheduleReportsForm form = (ScheduleReportsForm)aContext.getForm();
    Long[] targetIds = form.getTargetIds();

    // Get nodes for targets
    form.setTargets(getContentManagementService().getContentNodes(targetIds));
    form.initializeForNewSchedule();
    
    return forward(aContext, "type");
  }

  /**
   * Jumps straight to the "timing" step with the form filled from the stored schedule. Because the
   * destination is not "type", no folder trees are loaded here.
   */
  private ActionForward editSchedule(IActionContext aContext) {
    ScheduleReportsForm form = (ScheduleReportsForm)aContext.getForm();
        
    // Get the schedule
    Schedule schedule = getSchedulerService().getSchedule(form.getScheduleId());

    // Now, initialize from schedule
    form.initializeFromSchedule(schedule);

    return forward(aContext, "timing");
  }

  /**
   * Only the "type" step needs the folder trees, so only that name triggers populateFolders. If
   * the mapping has no forward of that name, findForward's result is returned unchanged.
   */
  private ActionForward forward(IActionContext aContext, String aForwardName) {
    if ("type".equals(aForwardName)) {
      populateFolders(aContext);
    }
    
    return aContext.getMapping().findForward(aForwardName);
  }
  
  private ActionForward saveSchedule(IActionContext aContext) {
    ScheduleReportsForm form = (ScheduleReportsForm)aContext.getForm();
    Object o  = null;

    log.debug("scheduling job with SchedulerService");
    
    // The form's int is matched against each ScheduleTypeEnum value in turn. Exactly one branch
    // assigns the details object o.
    int scheduleType = form.getScheduleType();
    
    if (ScheduleTypeEnum.ONCE.getValue() == scheduleType) {

      o = new OnceScheduleDetails(form.getStartDateAndTime());

    } else if (ScheduleTypeEnum.DAILY.getValue() == scheduleType) {
      
      // Any rate other than "minutes" or "hours", including null, falls through to daily details.
      // All three kinds take the same interval, end date and execution count. For example, rate
      // "hours" with interval 2 builds HourlyScheduleDetails with interval 2.
      String timeUnit = form.getDailyRate();
      
      if ("minutes".equals(timeUnit)) {
      
        o = new MinutelyScheduleDetails(form.getStartDateAndTime(), form.getDailyInterval(), form.getEndDateAndTime(), form.getNumberOfExecutions());

      } else if ("hours".equals(timeUnit)) {
      
        o = new HourlyScheduleDetails(form.getStartDateAndTime(), form.getDailyInterval(), form.getEndDateAndTime(), form.getNumberOfExecutions());

      } else { // days
      
        o = new DailyScheduleDetails(form.getStartDateAndTime(), form.getDailyInterval(), form.getEndDateAndTime(), form.getNumberOfExecutions());  
        
      }

    } else if (ScheduleTypeEnum.WEEKLY.getValue() == scheduleType) {

      o = new WeeklyScheduleDetails(form.getStartDateAndTime(), form.getWeeklyInterval(), form.getEndDateAndTime(), form.getWeeklyDays());

    } else if (ScheduleTypeEnum.MONTHLY.getValue() == scheduleType) {

      // Only "relative" picks week-of-month plus weekday. Any other value, including null, builds
      // the absolute day-of-month form.
      String monthlyType = form.getMonthlyType();
      
      if ("relative".equals(monthlyType)) {
        
        o = new RelativeMonthlyScheduleDetails(form.getStartDateAndTime(), form.getMonthlyInterval(), form.getEndDateAndTime(), form.getMonthlyWeek(), form.getMonthlyWeekDay());

      } else {
        
        o = new MonthlyScheduleDetails(form.getStartDateAndTime(), form.getMonthlyInterval(), form.getEndDateAndTime(), form.getMonthlyDay());
        
      }
      
    } else if (ScheduleTypeEnum.YEARLY.getValue() == scheduleType) {

      // Same rule as monthly: only "relative" uses week and weekday. Neither yearly form takes an
      // interval, only a month.
      String yearlyType = form.getYearlyType();
      
      if ("relative".equals(yearlyType)) {

        o = new RelativeYearlyScheduleDetails(form.getStartDateAndTime(), form.getEndDateAndTime(), form.getYearlyWeek(), form.getYearlyWeekDay(), form.getYearlyMonth());

      } else {

        o = new YearlyScheduleDetails(form.getStartDateAndTime(), form.getEndDateAndTime(), form.getYearlyDay(), form.getYearlyMonth());

      }
      
    } else {
      // Thrown before anything is stored, so an unknown type leaves the existing schedule
      // untouched.
      throw new IllegalStateException("Unknown schedule type: " + scheduleType);
    }

    // Create or update the Schedule
    
    if ((form.getScheduleId() != null) && (!form.getScheduleId().equals(ZERO_LONG))) {
      // Get the schedule and update
      Schedule schedule = getSchedulerService().getSchedule(form.getScheduleId());
      
      // Taken when the form carries a stored id, for example 42; an id of 0 or null goes to the
      // create branch. The fetched schedule gets its targets, details, name and the current
      // thread's session context replaced before the update.
      RclSessionContext sessionContext = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext();
      schedule.setTargets(getContentManagementService().getContentNodes(form.getTargetIds()));
      // Each details class built above is cast to IPersistentScheduleDetails here. A new kind that
      // does not implement it would fail with ClassCastException at this point.
      schedule.setScheduleDetails((IPersistentScheduleDetails)o);
      schedule.setScheduleName(form.getScheduleName());
      schedule.setSessionContext(sessionContext);
      
      getSchedulerService().updateSchedule(schedule);
    } else {
      // Owner and session context come from the current request and thread identity. Targets are
      // set after construction, because the constructor does not take them.
      RclSessionContext sessionContext = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext();
      Schedule schedule = new Schedule(aContext.getCurrentUser(), sessionContext, form.getScheduleName(), (IPersistentScheduleDetails)o);
      schedule.setTargets(getContentManagementService().getContentNodes(form.getTargetIds()));
  
      getSchedulerService().createSchedule(schedule);
    }
    
    // The code inside eval is wrapped in single quotes, so any text appended there must not
    // contain an unescaped single quote. The refresh runs only if the opener has a uiController,
    // and the window closes either way.
    StringBuffer clientJs = new StringBuffer();
    clientJs.append("<script type=\"text/javascript\">\n");
    clientJs.append("parent.eval('");
    clientJs.append("if (window.opener.uiController != null) { window.opener.uiController.refreshPage(); } ");
    clientJs.append(" window.close();");
    clientJs.append("');");
    clientJs.append("\n</script>\n");
    aContext.getRequest().setAttribute("clientJs", clientJs.toString());
    
    // A successful save also ends at the forward named "error". The script reaches it through the
    // "clientJs" request attribute.
    return aContext.getMapping().findForward("error");
  }

  
  /**
   * Writes the schedule as JSON directly to the response and returns null, so Struts performs no
   * forward. The keys reuse the form's property names, such as dailyRate, monthlyType and
   * yearlyWeek, that saveSchedule reads.
   */
  public ActionForward getProperties(IActionContext aContext) {
    ScheduleReportsForm form = (ScheduleReportsForm) aContext.getForm();
    Schedule schedule = getSchedulerService().getSchedule(form.getScheduleId());
    IPersistentScheduleDetails scheduleDetails = schedule.getScheduleDetails();
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    // Twelve-hour time with an AM/PM marker, so 14:05 becomes "02:05 PM". Both formats are built
    // on each call rather than shared.
    SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    
    try {
      JSONObject properties = new JSONObject();
      
      properties.put("scheduleId", schedule.getId());
      properties.put("scheduleName", schedule.getScheduleName());

      // Need to do some lookup to get the names of the Targets for this schedule
      JSONArray targetsJson = new JSONArray();
      // The schedule stores only target ids, so each is resolved to a node to get its default
      // name. Each target becomes {"id", "name"} in the targets array.
      List targets = getContentManagementService().getContentNodes(schedule.getTargetIds());
      
      for (Object targetObject : targets) {
        AbstractContentNode target = (AbstractContentNode) targetObject;
        JSONObject targetJson = new JSONObject();
        
        targetJson.put("id", target.getId());
        targetJson.put("name", target.getDefaultName());
        
        targetsJson.put(targetJson);
      }
      
      properties.put("targets", targetsJson);
      
      // The three DAILY branches differ only by dailyRate ("minutes", "hours" or "days"), which is
      // the value saveSchedule uses to pick the details class. Start date and start time are both
      // formatted from the same start Date. A details object that matches no branch leaves out
      // scheduleType entirely.
      if (scheduleDetails instanceof OnceScheduleDetails) {
        OnceScheduleDetails onceScheduleDetails = (OnceScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.ONCE.getValue());
        properties.put("startDate", formatDate(onceScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(onceScheduleDetails.getStartDate(), timeFormat));
      } else if (scheduleDetails instanceof MinutelyScheduleDetails) {
        MinutelyScheduleDetails minutelyScheduleDetails = (MinutelyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.DAILY.getValue());
        properties.put("startDate", formatDate(minutelyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(minutelyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(minutelyScheduleDetails.getEndDate(), dateFormat));
        properties.put("numberOfExecutions", minutelyScheduleDetails.getNumberOfExecutions());
        properties.put("dailyInterval", minutelyScheduleDetails.getInterval());
        properties.put("dailyRate", "minutes");
      } else if (scheduleDetails instanceof HourlyScheduleDetails) {
        HourlyScheduleDetails hourlyScheduleDetails = (HourlyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.DAILY.getValue());
        properties.put("startDate", formatDate(hourlyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(hourlyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(hourlyScheduleDetails.getEndDate(), dateFormat));
        properties.put("numberOfExecutions", hourlyScheduleDetails.getNumberOfExecutions());
        properties.put("dailyInterval", hourlyScheduleDetails.getInterval());
        properties.put("dailyRate", "hours");
      } else if (scheduleDetails instanceof DailyScheduleDetails) {
        DailyScheduleDetails dailyScheduleDetails = (DailyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.DAILY.getValue());
        properties.put("startDate", formatDate(dailyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(dailyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(dailyScheduleDetails.getEndDate(), dateFormat));
        properties.put("numberOfExecutions", dailyScheduleDetails.getNumberOfExecutions());
        properties.put("dailyInterval", dailyScheduleDetails.getInterval());
        properties.put("dailyRate", "days");
      } else if (scheduleDetails instanceof WeeklyScheduleDetails) {
        WeeklyScheduleDetails weeklyScheduleDetails = (WeeklyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.WEEKLY.getValue());
        properties.put("startDate", formatDate(weeklyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(weeklyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(weeklyScheduleDetails.getEndDate(), dateFormat));
        properties.put("weeklyInterval", weeklyScheduleDetails.getInterval());
        properties.put("weeklyDays", weeklyScheduleDetails.getDaysOfWeek());
      } else if (scheduleDetails instanceof MonthlyScheduleDetails) {
        MonthlyScheduleDetails monthlyScheduleDetails = (MonthlyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.MONTHLY.getValue());
        properties.put("startDate", formatDate(monthlyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(monthlyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(monthlyScheduleDetails.getEndDate(), dateFormat));
        properties.put("monthlyInterval", monthlyScheduleDetails.getInterval());
        properties.put("monthlyDay", monthlyScheduleDetails.getDayOfMonth());
        properties.put("monthlyType", "absolute");
      } else if (scheduleDetails instanceof RelativeMonthlyScheduleDetails) {
        RelativeMonthlyScheduleDetails monthlyScheduleDetails = (RelativeMonthlyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.MONTHLY.getValue());
        properties.put("startDate", formatDate(monthlyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(monthlyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(monthlyScheduleDetails.getEndDate(), dateFormat));
        properties.put("monthlyInterval", monthlyScheduleDetails.getInterval());
        properties.put("monthlyType", "relative");
        properties.put("monthlyWeek", monthlyScheduleDetails.getWeekOfMonth());
        properties.put("monthlyWeekDay", monthlyScheduleDetails.getDayOfWeek());
      } else if (scheduleDetails instanceof YearlyScheduleDetails) {
        YearlyScheduleDetails yearlyScheduleDetails = (YearlyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.YEARLY.getValue());
        properties.put("startDate", formatDate(yearlyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(yearlyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(yearlyScheduleDetails.getEndDate(), dateFormat));
        properties.put("yearlyDay", yearlyScheduleDetails.getDayOfMonth());
        properties.put("yearlyMonth", yearlyScheduleDetails.getMonthOfYear());
        properties.put("yearlyType", "absolute");
      } else if (scheduleDetails instanceof RelativeYearlyScheduleDetails) {
        RelativeYearlyScheduleDetails yearlyScheduleDetails = (RelativeYearlyScheduleDetails) scheduleDetails;
        
        properties.put("scheduleType", ScheduleTypeEnum.YEARLY.getValue());
        properties.put("startDate", formatDate(yearlyScheduleDetails.getStartDate(), dateFormat));
        properties.put("startTime", formatDate(yearlyScheduleDetails.getStartDate(), timeFormat));
        properties.put("endDate", formatDate(yearlyScheduleDetails.getEndDate(), dateFormat));
        properties.put("yearlyType", "relative");
        properties.put("yearlyWeek", yearlyScheduleDetails.getWeekOfMonth());
        properties.put("yearlyWeekDay", yearlyScheduleDetails.getDayOfWeek());
        properties.put("yearlyMonth", yearlyScheduleDetails.getMonthOfYear());
      }
      
      // Nothing is written until the whole object is built, so any earlier exception leaves the
      // response body empty. Examples are a missing schedule, a failed JSON put or a failed node
      // lookup. The exception is only logged.
      aContext.getResponse().getWriter().write(properties.toString());
    } catch (Exception e) {
      log.error("Failed to retrieve Schedule properties.", e);
    }
    
    return null;
  }
  
  /**
   * A null date yields null. With org.json, put with a null value removes the key, so a schedule
   * with no end date sends no endDate key.
   */
  private String formatDate(Date aDate, SimpleDateFormat aFormat) {
    return aDate != null ? aFormat.format(aDate) : null;
  }
}
