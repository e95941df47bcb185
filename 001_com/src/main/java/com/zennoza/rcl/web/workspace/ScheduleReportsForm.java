/*
 * Backs a report-scheduling form with one flat set of fields for every kind of recurrence, and
 * converts between those fields and a Schedule. It fills them either from an existing Schedule's
 * details object (initializeFromSchedule) or with defaults for a new one
 * (initializeForNewSchedule). It turns the split start and end strings back into Dates in the
 * user's time zone and locale, and emits JavaScript for the chosen targets and for the folder
 * tree. targetIds and targetNames are parallel arrays that setTargets fills together.
 * getJsReportFolders needs both root folders to be set first.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclLocale;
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
import com.zennoza.rcl.util.RclDateFormatUtils;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.struts.action.ActionMapping;

public class ScheduleReportsForm extends AbstractRclForm {
    /**
     * Parallel to targetNames: index i in both arrays describes the same content node, and
     * getJsSelectedTargets reads a name by the index of its id.
     */
    private Long[] targetIds;
    private String[] targetNames;
    // start basic
    private Long scheduleId;

    private String scheduleName;
    /**
     * New forms default to the one-shot schedule type.
     */
    private int scheduleType = ScheduleTypeEnum.ONCE.getValue();
    /**
     * One of "days", "hours" or "minutes" when loaded from a schedule; it records which sub-day
     * details class the DAILY type came from.
     */
    private String dailyRate = "days";
    private int dailyInterval = 1;

    private int weeklyInterval = 1;
    /**
     * Starts as an empty array rather than null, so readers can iterate it before any schedule is
     * loaded.
     */
    private String[] weeklyDays = new String[0];

    /**
     * "absolute" means monthlyDay is used, while "relative" means monthlyWeek plus monthlyWeekDay
     * are used; monthlyInterval applies to both.
     */
    private String monthlyType = "relative";
    private int monthlyWeek;
    private String monthlyWeekDay;
    private int monthlyInterval = 1;
    private int monthlyDay;

    /**
     * "absolute" uses yearlyDay and yearlyMonth, while "relative" uses yearlyWeek, yearlyWeekDay
     * and yearlyMonth.
     */
    private String yearlyType = "relative";
    private int yearlyWeek;
    private String yearlyWeekDay;
    private int yearlyMonth;
    private int yearlyDay;

    /**
     * The start moment is held as three strings in the patterns "yyyy-MM-dd", "h:mm" and "a",
     * which getStartDateAndTime joins with spaces and parses back.
     */
    private String startDate;
    private String startTime;
    private String startTimeAmPm;

    /**
     * Date only, with no time part; null or empty means the schedule has no end date.
     */
    private String endDate;

    private Long selectedFolderId;

    /**
     * -1 is the default; only the minutely, hourly and daily branches of initializeFromSchedule
     * overwrite it.
     */
    private int numberOfExecutions = -1;
    // stop basic

    // gestures - start
    private String jumpTo;
    private String viewGesture;
    // gestures - stop

    private ContentFolder rootReportsFolder;
    private ContentFolder rootPrivateFolder;

    /**
     * Set to true when an existing schedule is loaded and to false for a new one.
     */
    private boolean complete = false;

    /**
     * Chooses the form fields by the concrete details class. Minutely, hourly and daily details
     * all map to the DAILY type and differ only in dailyRate. The once branch sets no end date,
     * and the weekly, monthly and yearly branches leave numberOfExecutions as it was. If the
     * details match none of the branches, only the name, id, targets and complete flag change.
     */
    public void initializeFromSchedule(final Schedule aSchedule) {
        complete = true;
        setScheduleName(aSchedule.getScheduleName());
        setScheduleId(aSchedule.getId());
        setTargets(aSchedule.getTagets());
        final IPersistentScheduleDetails scheduleDetails = aSchedule.getScheduleDetails();

        if (scheduleDetails instanceof OnceScheduleDetails) {
            final OnceScheduleDetails onceScheduleDetails = (OnceScheduleDetails) scheduleDetails;
            setScheduleType(ScheduleTypeEnum.ONCE.getValue());
            setStartDateAndTime(onceScheduleDetails.getStartDate());
        } else if (scheduleDetails instanceof MinutelyScheduleDetails) {
            // For example, a run every 15 minutes becomes DAILY with dailyInterval 15 and
            // dailyRate "minutes".
            final MinutelyScheduleDetails minutelyScheduleDetails =
                    (MinutelyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.DAILY.getValue());
            setStartDateAndTime(minutelyScheduleDetails.getStartDate());
            setEndDateAndTime(minutelyScheduleDetails.getEndDate());
            setNumberOfExecutions(minutelyScheduleDetails.getNumberOfExecutions());

            setDailyInterval(minutelyScheduleDetails.getInterval());
            setDailyRate("minutes");
        } else if (scheduleDetails instanceof HourlyScheduleDetails) {
            final HourlyScheduleDetails hourlyScheduleDetails = (HourlyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.DAILY.getValue());
            setStartDateAndTime(hourlyScheduleDetails.getStartDate());
            setEndDateAndTime(hourlyScheduleDetails.getEndDate());
            setNumberOfExecutions(hourlyScheduleDetails.getNumberOfExecutions());

            setDailyInterval(hourlyScheduleDetails.getInterval());
            setDailyRate("hours");
        } else if (scheduleDetails instanceof DailyScheduleDetails) {
            final DailyScheduleDetails dailyScheduleDetails = (DailyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.DAILY.getValue());
            setStartDateAndTime(dailyScheduleDetails.getStartDate());
            setEndDateAndTime(dailyScheduleDetails.getEndDate());
            setNumberOfExecutions(dailyScheduleDetails.getNumberOfExecutions());

            setDailyInterval(dailyScheduleDetails.getInterval());
            setDailyRate("days");
        } else if (scheduleDetails instanceof WeeklyScheduleDetails) {
            final WeeklyScheduleDetails weeklyScheduleDetails =
                    (WeeklyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.WEEKLY.getValue());
            setStartDateAndTime(weeklyScheduleDetails.getStartDate());
            setEndDateAndTime(weeklyScheduleDetails.getEndDate());

            setWeeklyInterval(weeklyScheduleDetails.getInterval());
            setWeeklyDays(weeklyScheduleDetails.getDaysOfWeek());
        } else if (scheduleDetails instanceof MonthlyScheduleDetails) {
            // A fixed day of the month, such as the 10th every 2 months, becomes monthlyDay 10,
            // monthlyInterval 2 and type "absolute".
            final MonthlyScheduleDetails monthlyScheduleDetails =
                    (MonthlyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.MONTHLY.getValue());
            setStartDateAndTime(monthlyScheduleDetails.getStartDate());
            setEndDateAndTime(monthlyScheduleDetails.getEndDate());

            setMonthlyInterval(monthlyScheduleDetails.getInterval());
            setMonthlyDay(monthlyScheduleDetails.getDayOfMonth());
            setMonthlyType("absolute");
        } else if (scheduleDetails instanceof RelativeMonthlyScheduleDetails) {
            // A weekday within a week of the month, such as a given weekday in week 2, fills
            // monthlyWeek and monthlyWeekDay and marks the type "relative".
            final RelativeMonthlyScheduleDetails monthlyScheduleDetails =
                    (RelativeMonthlyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.MONTHLY.getValue());
            setStartDateAndTime(monthlyScheduleDetails.getStartDate());
            setEndDateAndTime(monthlyScheduleDetails.getEndDate());

            setMonthlyInterval(monthlyScheduleDetails.getInterval());
            setMonthlyType("relative");

            setMonthlyWeek(monthlyScheduleDetails.getWeekOfMonth());
            setMonthlyWeekDay(monthlyScheduleDetails.getDayOfWeek());
        } else if (scheduleDetails instanceof YearlyScheduleDetails) {
            // Yearly branches set no interval, so yearlyDay and yearlyMonth carry the whole
            // recurrence for the absolute form.
            final YearlyScheduleDetails yearlyScheduleDetails =
                    (YearlyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.YEARLY.getValue());
            setStartDateAndTime(yearlyScheduleDetails.getStartDate());
            setEndDateAndTime(yearlyScheduleDetails.getEndDate());

            setYearlyDay(yearlyScheduleDetails.getDayOfMonth());
            setYearlyMonth(yearlyScheduleDetails.getMonthOfYear());
            setYearlyType("absolute");
        } else if (scheduleDetails instanceof RelativeYearlyScheduleDetails) {
            // The relative yearly form reuses yearlyMonth together with the week and weekday
            // fields, and leaves yearlyDay as it was.
            final RelativeYearlyScheduleDetails yearlyScheduleDetails =
                    (RelativeYearlyScheduleDetails) scheduleDetails;

            setScheduleType(ScheduleTypeEnum.YEARLY.getValue());
            setStartDateAndTime(yearlyScheduleDetails.getStartDate());
            setEndDateAndTime(yearlyScheduleDetails.getEndDate());

            setYearlyType("relative");
            setYearlyWeek(yearlyScheduleDetails.getWeekOfMonth());
            setYearlyWeekDay(yearlyScheduleDetails.getDayOfWeek());
            setYearlyMonth(yearlyScheduleDetails.getMonthOfYear());

        }
    }

    /**
     * The default name embeds the formatted initial start, taken from the localized
     * "scheduleWizard.defaultName" message in the user's locale.
     */
    public void initializeForNewSchedule() {
        complete = false;
        // The start is computed once so that the default name and the start fields show the same
        // moment.
        final Date initialStartDate = createInitialStartDate();
        scheduleName = getLocalizedStrings().getMessage(
                "scheduleWizard.defaultName", new Object[] { RclDateFormatUtils
                        .formatDateAndTime(initialStartDate) }, getUserLocale().getJavaLocale());

        setStartDateAndTime(initialStartDate);
    }

    /**
     * Returns the current time plus one hour: 1000 * 60 * 60 = 3,600,000 ms, which fits in int
     * arithmetic before it is added to the long.
     */
    private Date createInitialStartDate() {
        final Date date = new Date();
        long time = date.getTime();
        // plus 1 hour
        time += 1000 * 60 * 60;
        date.setTime(time);
        return date;
    }

    /**
     * With a null or empty collection, clears the ids, names and selected folder. Otherwise it
     * copies ids and user-locale names in iteration order and picks the folder from the first
     * target alone. Each element is cast to AbstractContentNode, so any other element type fails
     * with ClassCastException.
     */
    public void setTargets(final Collection aTargets) {
        if (aTargets == null || aTargets.size() == 0) {
            targetIds = ArrayUtils.EMPTY_LONG_OBJECT_ARRAY;
            targetNames = ArrayUtils.EMPTY_STRING_ARRAY;
            selectedFolderId = null;
            return;
        }

        final Long[] theTargetIds = new Long[aTargets.size()];
        final String[] theTargetNames = new String[aTargets.size()];

        // Starts at -1 because of the pre-increment, so the first element lands at index 0 and
        // names use the same index.
        int i = -1;
        for (final Iterator it = aTargets.iterator(); it.hasNext();) {
            final AbstractContentNode target = (AbstractContentNode) it.next();
            theTargetIds[++i] = target.getId();
            theTargetNames[i] = target.getName(getUserLocale());
        }
        setTargetIds(theTargetIds);
        setTargetNames(theTargetNames);

        // calc parent folder
        final AbstractContentNode firstTarget = (AbstractContentNode) aTargets.iterator().next();

        final ContentFolder parentFolder = firstTarget.getParentFolder();
        final IRclUser currentUser = getActionContext().getCurrentUser();

        final ContentFolder prototypeFolder = parentFolder.getPrototypeFolder();
        // When the parent is the current user's private folder and it has a prototype, the
        // prototype's id is selected instead. Otherwise the parent's own id is used.
        if (RclWebUtil.isPrivateFolder(parentFolder, currentUser) && (prototypeFolder != null)) {
            selectedFolderId = prototypeFolder.getId();
        } else {
            selectedFolderId = parentFolder.getId();
        }
    }

    public Long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(final Long aScheduleId) {
        scheduleId = aScheduleId;
    }

    /**
     * Formats in the user's time zone and locale. For example, 14:05 on 2 March gives startDate in
     * the form yyyy-MM-dd, startTime "2:05" and startTimeAmPm holding the locale's PM marker.
     */
    public void setStartDateAndTime(final Date aDate) {
        final Locale javaLocale = getUserLocale().getJavaLocale();

        startDate = DateFormatUtils.format(aDate, "yyyy-MM-dd", getUserTimeZone(), javaLocale);
        startTime = DateFormatUtils.format(aDate, "h:mm", getUserTimeZone(), javaLocale);
        startTimeAmPm = DateFormatUtils.format(aDate, "a", getUserTimeZone(), javaLocale);
    }

    /**
     * Parses the three fields as one string such as "<date> 2:05 PM" in the user's zone. A string
     * that does not fit "yyyy-MM-dd h:mm a" for this locale surfaces as an unchecked
     * RuntimeException, not a validation error.
     */
    public Date getStartDateAndTime() {
        final Locale javaLocale = getUserLocale().getJavaLocale();

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd h:mm a", javaLocale);
        df.setTimeZone(getUserTimeZone());
        final String dateStr = startDate + " " + startTime + " " + startTimeAmPm;
        try {
            return df.parse(dateStr);
        } catch (final ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null date clears the end date. Otherwise only the calendar day in the user's zone is kept,
     * and the time of day is dropped.
     */
    public void setEndDateAndTime(final Date aDate) {
        if (aDate == null) {
            endDate = null;
            return;
        }

        final Locale javaLocale = getUserLocale().getJavaLocale();

        endDate = DateFormatUtils.format(aDate, "yyyy-MM-dd", getUserTimeZone(), javaLocale);
    }

    /**
     * A null or empty endDate yields null, meaning no end. Otherwise the result is the start of
     * that day, 00:00, in the user's time zone, and a malformed value becomes a RuntimeException.
     */
    public Date getEndDateAndTime() {
        if (StringUtils.isEmpty(endDate)) {
            return null;
        }

        final Locale javaLocale = getUserLocale().getJavaLocale();

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", javaLocale);
        df.setTimeZone(getUserTimeZone());
        final StringBuffer buf = new StringBuffer(endDate);
        final String dateStr = buf.toString();
        try {
            return df.parse(dateStr);
        } catch (final ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Struts calls reset before copying request parameters in. Clearing targetIds here means a
     * request without target ids leaves them null, a case getJsSelectedTargets handles.
     */
    @Override
    public void reset(final ActionMapping aMapping, final HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);
        targetIds = null;
    }

    public Long[] getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(final Long[] aTargetIds) {
        targetIds = aTargetIds;
    }

    public String[] getTargetNames() {
        return targetNames;
    }

    public void setTargetNames(final String[] aTargetNames) {
        targetNames = aTargetNames;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(final String aScheduleName) {
        scheduleName = aScheduleName;
    }

    public int getScheduleType() {
        return scheduleType;
    }

    public void setScheduleType(final int aScheduleType) {
        scheduleType = aScheduleType;
    }

    public String getDailyRate() {
        return dailyRate;
    }

    public void setDailyRate(final String aDailyRate) {
        dailyRate = aDailyRate;
    }

    public int getDailyInterval() {
        return dailyInterval;
    }

    public void setDailyInterval(final int aDailyInterval) {
        dailyInterval = aDailyInterval;
    }

    public int getWeeklyInterval() {
        return weeklyInterval;
    }

    public void setWeeklyInterval(final int aWeeklyInterval) {
        weeklyInterval = aWeeklyInterval;
    }

    public String[] getWeeklyDays() {
        return weeklyDays;
    }

    public void setWeeklyDays(final String[] aWeeklyDays) {
        weeklyDays = aWeeklyDays;
    }

    public String getMonthlyType() {
        return monthlyType;
    }

    public void setMonthlyType(final String aMonthlyType) {
        monthlyType = aMonthlyType;
    }

    public int getMonthlyWeek() {
        return monthlyWeek;
    }

    public void setMonthlyWeek(final int aMonthlyWeek) {
        monthlyWeek = aMonthlyWeek;
    }

    public String getMonthlyWeekDay() {
        return monthlyWeekDay;
    }

    public void setMonthlyWeekDay(final String aMonthlyWeekDay) {
        monthlyWeekDay = aMonthlyWeekDay;
    }

    public int getMonthlyInterval() {
        return monthlyInterval;
    }

    public void setMonthlyInterval(final int aMonthlyInterval) {
        monthlyInterval = aMonthlyInterval;
    }

    public int getMonthlyDay() {
        return monthlyDay;
    }

    public void setMonthlyDay(final int aMonthlyDay) {
        monthlyDay = aMonthlyDay;
    }

    public String getYearlyType() {
        return yearlyType;
    }

    public void setYearlyType(final String aYearlyType) {
        yearlyType = aYearlyType;
    }

    public int getYearlyWeek() {
        return yearlyWeek;
    }

    public void setYearlyWeek(final int aYearlyWeek) {
        yearlyWeek = aYearlyWeek;
    }

    public String getYearlyWeekDay() {
        return yearlyWeekDay;
    }

    public void setYearlyWeekDay(final String aYearlyWeekDay) {
        yearlyWeekDay = aYearlyWeekDay;
    }

    public int getYearlyMonth() {
        return yearlyMonth;
    }

    public void setYearlyMonth(final int aYearlyMonth) {
        yearlyMonth = aYearlyMonth;
    }

    public int getYearlyDay() {
        return yearlyDay;
    }

    public void setYearlyDay(final int aYearlyDay) {
        yearlyDay = aYearlyDay;
    }

    public List getScheduleTypes() {
        return ScheduleTypeEnum.getAllowedValues();
    }

    /**
     * Keys each allowed type by its name so pages can look types up. If two types shared a name,
     * the later one in the list would win.
     */
    public Map getScheduleTypeMap() {
        final List allowedValues = ScheduleTypeEnum.getAllowedValues();
        final Map typeMap = new HashMap(allowedValues.size());
        for (final Iterator it = allowedValues.iterator(); it.hasNext();) {
            final ScheduleTypeEnum scheduleTypeEnum = (ScheduleTypeEnum) it.next();
            typeMap.put(scheduleTypeEnum.getName(), scheduleTypeEnum);
        }
        return typeMap;
    }

    public String getJumpTo() {
        return jumpTo;
    }

    public void setJumpTo(final String aJumpTo) {
        jumpTo = aJumpTo;
    }

    public String getViewGesture() {
        return viewGesture;
    }

    public void setViewGesture(final String aViewGesture) {
        viewGesture = aViewGesture;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(final String aStartDate) {
        startDate = aStartDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(final String aStartTime) {
        startTime = aStartTime;
    }

    public String getStartTimeAmPm() {
        return startTimeAmPm;
    }

    public void setStartTimeAmPm(final String aStartTimeAmPm) {
        startTimeAmPm = aStartTimeAmPm;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(final String aEndDate) {
        endDate = aEndDate;
    }

    public int getNumberOfExecutions() {
        return numberOfExecutions;
    }

    public void setNumberOfExecutions(final int aNumberOfExecutions) {
        numberOfExecutions = aNumberOfExecutions;
    }

    public void setRootPrivateFolder(final ContentFolder aFolder) {
        rootPrivateFolder = aFolder;
    }

    public void setRootReportsFolder(final ContentFolder aFolder) {
        rootReportsFolder = aFolder;
    }

    public Long getSelectedFolderId() {
        return selectedFolderId;
    }

    public void setSelectedFolderId(final Long aSelectedFolderId) {
        selectedFolderId = aSelectedFolderId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(final boolean aComplete) {
        complete = aComplete;
    }

    /**
     * Emits a JavaScript array declaration followed by one push per target. With null targetIds
     * only the empty declaration is returned. Names go through escapeJavaScript so quotes cannot
     * end the literal: id 42 with name Q1 'Sales' becomes selectedTargets.push({id:42,name:'Q1
     * \'Sales\''});.
     */
    public String getJsSelectedTargets() {
        final StringBuffer js = new StringBuffer(1024);
        js.append(" var selectedTargets = new Array();\n");

        if (targetIds == null) {
            return js.toString();
        }

        for (int i = 0; i < targetIds.length; i++) {
            final Long targetId = targetIds[i];
            final String targetName = targetNames[i];

            js.append("selectedTargets.push({id:");
            js.append(targetId);
            js.append(",name:'");
            js.append(StringEscapeUtils.escapeJavaScript(targetName));
            js.append("'});\n");
        }
        return js.toString();

    }

    // TODO: Probably there is a much better way to write Javascript in Java
    public String getJsReportFolders() {
        // Builds script that creates a root node with rootReportsFolder's id and a localized root
        // label. Its visible subtree is added under it, then the private root folder as the last
        // child of that root with its own subtree. Both root folders must be set before this call.
        final StringBuffer js = new StringBuffer(2048);

        final RclLocale locale = getUserLocale();

        js.append(" var rootRclFolder = ");
        final String rootNodeName = getLocalizedStrings().getMessage(
                "scheduleWizard.rootTargetTreeNode", new Object[0], getUserLocale().getJavaLocale());
        appendFolder(js, rootReportsFolder.getId(), rootNodeName);
        js.append(";\n");

        js.append(" var rootStack = new Array(); \n");
        js.append(" var curRoot = rootRclFolder; \n");
        js.append(" var curChild = null; \n");

        appendVisibleChildren(rootReportsFolder.getVisibleChildFolders(), js, locale);
        // private
        js.append("curChild=");
        // The private root is appended after all public children. curRoot then switches to it so
        // that its children nest beneath it; nothing needs popping because no more script follows.
        appendFolder(js, rootPrivateFolder, locale);
        js.append(";\n");
        js.append(" curRoot.addChild(curChild);\n");
        js.append("curRoot=curChild;\n");
        appendVisibleChildren(rootPrivateFolder.getVisibleChildFolders(), js, locale);

        return js.toString();
    }

    /**
     * Sorts a copy of the set by name and emits each folder as a child of the current JavaScript
     * curRoot. Folders with children are recursed into depth-first, using rootStack push and pop
     * to get back to the parent afterwards.
     */
    private void appendVisibleChildren(final Set aVisibleChildren, final StringBuffer aJs,
            final RclLocale aLocale) {
        final List alphaSortedFolders = new ArrayList(aVisibleChildren);
        Collections.sort(alphaSortedFolders, AbstractContentNode.ByNameComparator);

        for (final Iterator it = alphaSortedFolders.iterator(); it.hasNext();) {
            final ContentFolder childFolder = (ContentFolder) it.next();
            // Unless the report wizard is allowed, a folder whose US-English name is "Wizard
            // Reports" is skipped together with its whole subtree.
            if (RclWebUtil.isAllowedReportWizard()) {
                // wizard reports folder stays visible
            } else if ("Wizard Reports".equals(childFolder.getName(RclWebUtil
                            .getRclLocale(Locale.US)))) {
                continue;
            }

            aJs.append("curChild=");
            appendFolder(aJs, childFolder, aLocale);

            aJs.append(";\n");
            aJs.append(" curRoot.addChild(curChild);\n");

            final Set visibleChildFolders = childFolder.getVisibleChildFolders();
            // For example, folder A with one child B emits: curChild=A; curRoot.addChild;
            // rootStack.push(curRoot); curRoot=A; curChild=B; curRoot.addChild;
            // curRoot=rootStack.pop().
            if (visibleChildFolders.size() > 0) {
                // have children; create a new branch
                aJs.append("rootStack.push(curRoot);\n");
                aJs.append("curRoot=curChild;\n");
                appendVisibleChildren(visibleChildFolders, aJs, aLocale);
                aJs.append("curRoot=rootStack.pop();\n");
            }
        }

    }

    /**
     * Resolves the folder's id and its name in the given locale, then delegates to the id-and-name
     * overload.
     */
    private void appendFolder(final StringBuffer aJs, final ContentFolder aRootReportsFolder,
            final RclLocale aRclLocale) {
        final Long folderId = aRootReportsFolder.getId();
        final String folderName = aRootReportsFolder.getName(aRclLocale);
        appendFolder(aJs, folderId, folderName);
    }

    /**
     * Writes only the expression " new RclFolder (id, 'name') " without a terminator, so callers
     * append ";\n" themselves. The name is escaped for a single-quoted JavaScript string.
     */
    private void appendFolder(final StringBuffer aJs, final Long aFolderId, final String aFolderName) {
        aJs.append(" new RclFolder (");
        aJs.append(aFolderId);
        aJs.append(", '");
        aJs.append(StringEscapeUtils.escapeJavaScript(aFolderName));
        aJs.append("') ");
    }

}
