package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Dashboard module form whose schedule properties are all delegated to a nested
 * ScheduleReportsForm. Request parameters bound by name here therefore land in the inner form.
 * Only the module id, the parent page id and the height are held locally.
 */
public class ReportDashboardModuleForm extends AbstractRclForm
{   
    /**
     * The id of the report dashboard module whose details are encapsulated
     * within this form.
     */
    private Long reportDashboardModuleId = null;
    
    /**
     * The form used to capture all the schedule related attributes within
     * a report dashboard module.
     */
    private ScheduleReportsForm scheduleForm = new ScheduleReportsForm();
    
    
    private Long parentDashboardPageId = null;
    
    /**
     * The height defaults to 150 when the request does not supply one.
     */
    private int height = 150;
    
    public ReportDashboardModuleForm()
    {
        super();
    }

    public Long getParentDashboardPageId()
    {
        return parentDashboardPageId;
    }

    public void setParentDashboardPageId(Long aParentDashboardPageId)
    {
        parentDashboardPageId = aParentDashboardPageId;
    }

    public int getHeight()
    {
        return height;
    }

    public void setHeight(int aHeight)
    {
        height = aHeight;
    }

    /**
     * Initializes the form attributes from the passed in schedule object.
     * 
     * @param aSchedule
     */
    public void initializeFromSchedule(Schedule aSchedule)
    {
        this.scheduleForm.initializeFromSchedule(aSchedule);
    }
    
    /**
     * Initializes form elements for a new schedule.
     */
    public void initializeForNewSchedule()
    {
        this.scheduleForm.initializeForNewSchedule();
        // This must run after initializeForNewSchedule, which sets the base name. The prefix is
        // then added to whatever name was produced, so a base name "X" becomes "Dashboard X".
        this.scheduleForm.setScheduleName("Dashboard " + this.scheduleForm.getScheduleName());
    }
    
    /**
     * Sets the targets on the underlying schedule form.
     */
    public void setTargets(Collection aTargets)
    {
        this.scheduleForm.setTargets(aTargets);
    }

    /**
     * @return Returns the scheduleId.
     */
    public Long getScheduleId()
    {
        return scheduleForm.getScheduleId();
    }

    /**
     * @param aScheduleId The scheduleId to set.
     */
    public void setScheduleId(Long aScheduleId)
    {
        this.scheduleForm.setScheduleId(aScheduleId);
    }
    
    /**
     * @param aDate The startDateAndTime to set.
     */
    public void setStartDateAndTime(Date aDate)
    {
        this.scheduleForm.setStartDateAndTime(aDate);
    }

    /**
     * @return Returns the startDateAndTime.
     */
    public Date getStartDateAndTime()
    {
        return scheduleForm.getStartDateAndTime();
    }

    /**
     * @param aDate The endDateAndTime to set.
     */
    public void setEndDateAndTime(Date aDate)
    {
        this.scheduleForm.setEndDateAndTime(aDate);
    }

    /**
     * @return Returns the endDateAndTime.
     */
    public Date getEndDateAndTime()
    {
        return scheduleForm.getEndDateAndTime();
    }
    
    /**
     * This overrides the HttpServletRequest overload and never calls super.reset. Only the inner
     * schedule form is reset, so the module id, parent page id and height survive a reset.
     */
    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
    {
        this.scheduleForm.reset(aMapping, aRequest);
    }

    /**
     * @return the targetIds
     */
    public Long[] getTargetIds()
    {
        return scheduleForm.getTargetIds();
    }

    /**
     * @param aTargetIds
     *            the targetIds to set
     */
    public void setTargetIds(Long[] aTargetIds)
    {
        this.scheduleForm.setTargetIds(aTargetIds);
    }
    

    /**
     * @return Returns the targetNames.
     */
    public String[] getTargetNames()
    {
        return scheduleForm.getTargetNames();
    }

    /**
     * @param aTargetNames The targetNames to set.
     */
    public void setTargetNames(String[] aTargetNames)
    {
        this.scheduleForm.setTargetNames(aTargetNames);
    }

    /**
     * @return Returns the scheduleName.
     */
    public String getScheduleName()
    {
        return scheduleForm.getScheduleName();
    }

    /**
     * @param aScheduleName The scheduleName to set.
     */
    public void setScheduleName(String aScheduleName)
    {
        this.scheduleForm.setScheduleName(aScheduleName);
    }

    /**
     * @return Returns the scheduleType.
     */
    public int getScheduleType()
    {
        return scheduleForm.getScheduleType();
    }

    /**
     * @param aScheduleType The scheduleType to set.
     */
    public void setScheduleType(int aScheduleType)
    {
        this.scheduleForm.setScheduleType(aScheduleType);
    }

    /**
     * @return Returns the dailyRate.
     */
    public String getDailyRate()
    {
        return scheduleForm.getDailyRate();
    }

    /**
     * @param aDailyRate The dailyRate to set.
     */
    public void setDailyRate(String aDailyRate)
    {
        this.scheduleForm.setDailyRate(aDailyRate);
    }
    
    /**
     * @return Returns the dailyInterval.
     */
    public int getDailyInterval()
    {
        return scheduleForm.getDailyInterval();
    }

    /**
     * @param aDailyInterval The dailyInterval to set.
     */
    public void setDailyInterval(int aDailyInterval)
    {
        this.scheduleForm.setDailyInterval(aDailyInterval);
    }

    /**
     * @return Returns the weeklyInterval.
     */
    public int getWeeklyInterval()
    {
        return scheduleForm.getWeeklyInterval();
    }

    /**
     * @param aWeeklyInterval The weeklyInterval to set.
     */
    public void setWeeklyInterval(int aWeeklyInterval)
    {
        this.scheduleForm.setWeeklyInterval(aWeeklyInterval);
    }

    /**
     * @return Returns the weeklyDays.
     */
    public String[] getWeeklyDays()
    {
        return scheduleForm.getWeeklyDays();
    }

    /**
     * @param aWeeklyDays The weeklyDays to set.
     */
    public void setWeeklyDays(String[] aWeeklyDays)
    {
        this.scheduleForm.setWeeklyDays(aWeeklyDays);
    }

    /**
     * @return Returns the monthlyType.
     */
    public String getMonthlyType()
    {
        return scheduleForm.getMonthlyType();
    }

    /**
     * @param aMonthlyType The monthlyType to set.
     */
    public void setMonthlyType(String aMonthlyType)
    {
        this.scheduleForm.setMonthlyType(aMonthlyType);
    }

    public int getMonthlyWeek()
    {
        return scheduleForm.getMonthlyWeek();
    }
    
    public void setMonthlyWeek(int aMonthlyWeek)
    {
        this.scheduleForm.setMonthlyWeek(aMonthlyWeek);
    }
    
    public String getMonthlyWeekDay()
    {
        return scheduleForm.getMonthlyWeekDay();
    }

    public void setMonthlyWeekDay(String aMonthlyWeekDay)
    {
        this.scheduleForm.setMonthlyWeekDay(aMonthlyWeekDay);
    }
    
    public int getMonthlyInterval()
    {
        return scheduleForm.getMonthlyInterval();
    }

    public void setMonthlyInterval(int aMonthlyInterval)
    {
        this.scheduleForm.setMonthlyInterval(aMonthlyInterval);
    }
    
    public int getMonthlyDay()
    {
        return scheduleForm.getMonthlyDay();
    }

    public void setMonthlyDay(int aMonthlyDay)
    {
        this.scheduleForm.setMonthlyDay(aMonthlyDay);
    }
    
    public String getYearlyType()
    {
        return scheduleForm.getYearlyType();
    }

    public void setYearlyType(String aYearlyType)
    {
        this.scheduleForm.setYearlyType(aYearlyType);
    }

    public int getYearlyWeek()
    {
        return scheduleForm.getYearlyWeek();
    }
    
    public void setYearlyWeek(int aYearlyWeek)
    {
        this.scheduleForm.setYearlyWeek(aYearlyWeek);
    }
    
    public String getYearlyWeekDay()
    {
        return scheduleForm.getYearlyWeekDay();
    }

    public void setYearlyWeekDay(String aYearlyWeekDay)
    {
        this.scheduleForm.setYearlyWeekDay(aYearlyWeekDay);
    }
    
    public int getYearlyMonth()
    {
        return scheduleForm.getYearlyMonth();
    }

    public void setYearlyMonth(int aYearlyMonth)
    {
        this.scheduleForm.setYearlyMonth(aYearlyMonth);
    }
    
    public int getYearlyDay()
    {
        return scheduleForm.getYearlyDay();
    }

    public void setYearlyDay(int aYearlyDay)
    {
        this.scheduleForm.setYearlyDay(aYearlyDay);
    }

    /**
     * Get the values for the schedule types of the schedule form,
     * without the first entry.
     */
    public List getScheduleTypes()
    {
        // The list is copied first, so removing the first entry does not change the schedule
        // form's own list. For example, [A, B, C] becomes [B, C]. An empty source list makes
        // remove(0) throw IndexOutOfBoundsException.
        List typesList = new ArrayList(scheduleForm.getScheduleTypes());
        typesList.remove(0);
        return typesList;
    }
    
    /**
     * Returns a map of all schedule type names to their values.
     *  
     * @return
     */
    public Map getScheduleTypeMap()
    {
        return scheduleForm.getScheduleTypeMap();
    }    

    public String getJumpTo()
    {
        return scheduleForm.getJumpTo();
    }

    /**
     * @param aJumpTo The jumpTo to set.
     */
    public void setJumpTo(String aJumpTo)
    {
        this.scheduleForm.setJumpTo(aJumpTo);
    }

    /**
     * @return Returns the viewGesture.
     */
    public String getViewGesture()
    {
        return scheduleForm.getViewGesture();
    }

    /**
     * @param aViewGesture The viewGesture to set.
     */
    public void setViewGesture(String aViewGesture)
    {
        this.scheduleForm.setViewGesture(aViewGesture);
    }

    /**
     * @return Returns the startDate.
     */
    public String getStartDate()
    {
        return scheduleForm.getStartDate();
    }

    /**
     * @param aStartDate The startDate to set.
     */
    public void setStartDate(String aStartDate)
    {
        this.scheduleForm.setStartDate(aStartDate);
    }

    /**
     * @return Returns the startTime
     */
    public String getStartTime()
    {
        return scheduleForm.getStartTime();
    }

    /**
     * @param aStartTime The startTime to set
     */
    public void setStartTime(String aStartTime)
    {
        this.scheduleForm.setStartTime(aStartTime);
    }

    /**
     * @return Returns the startTimeAmPm.
     */
    public String getStartTimeAmPm()
    {
        return scheduleForm.getStartTimeAmPm();
    }

    /**
     * @param aStartTimeAmPm The startTimeAmPm to set.
     */
    public void setStartTimeAmPm(String aStartTimeAmPm)
    {
        this.scheduleForm.setStartTimeAmPm(aStartTimeAmPm);
    }

    /**
     * @return Returns the endDate.
     */
    public String getEndDate()
    {
        return scheduleForm.getEndDate();
    }

    /**
     * @param aEndDate The endDate to set.
     */
    public void setEndDate(String aEndDate)
    {
        this.scheduleForm.setEndDate(aEndDate);
    }

    /**
     * @return Returns the numberOfExecutions.
     */
    public int getNumberOfExecutions()
    {
        return scheduleForm.getNumberOfExecutions();
    }

    /**
     * @param aNumberOfExecutions The numberOfExecutions to set.
     */
    public void setNumberOfExecutions(int aNumberOfExecutions)
    {
        this.scheduleForm.setNumberOfExecutions(aNumberOfExecutions);
    }
    
    /** 
     * Sets the root private folder for the logged in user. This is the folder under
     * which all the resources created or consumed by this user resides.
     * 
     * @param aFolder
     */
    public void setRootPrivateFolder(ContentFolder aFolder)
    {
        this.scheduleForm.setRootPrivateFolder(aFolder);
    }

    /** 
     * Sets the Report root folder.
     * 
     * @param aFolder
     */
    public void setRootReportsFolder(ContentFolder aFolder)
    {
        this.scheduleForm.setRootReportsFolder(aFolder);
    }

    public Long getSelectedFolderId()
    {
        return scheduleForm.getSelectedFolderId();
    }

    public void setSelectedFolderId(Long aSelectedFolderId)
    {
        this.scheduleForm.setSelectedFolderId(aSelectedFolderId);
    }

    /**
     * Returns the java script code that declares and initializes the array,
     * selectedTargets[] on the client side.
     * 
     * @return
     */
    public String getJsSelectedTargets()
    {
        return this.scheduleForm.getJsSelectedTargets();
    }

    public String getJsReportFolders()
    {
        return this.scheduleForm.getJsReportFolders();
    }

    public Long getReportDashboardModuleId()
    {
        return reportDashboardModuleId;
    }

    public void setReportDashboardModuleId(Long aReportDashboardModuleId)
    {
        reportDashboardModuleId = aReportDashboardModuleId;
    }

    public Long getTargetId()
    {
        // The module shows a single target, so only the first id is exposed. This returns null
        // when the schedule form is absent or has no target ids.
        if (this.scheduleForm != null && this.scheduleForm.getTargetIds() != null && this.scheduleForm.getTargetIds().length > 0)
        {
            return this.scheduleForm.getTargetIds()[0];
        }
        return null;
    }

    public void setTargetId(Long aTargetId)
    {
        // The inner form is recreated because setScheduleForm may have stored null.
        if (this.scheduleForm == null)
        {
            this.scheduleForm = new ScheduleReportsForm();
        }
        // All existing target ids are replaced by exactly one. A null argument yields a
        // one-element array holding null, not an empty array.
        this.scheduleForm.setTargetIds(new Long[] {aTargetId});
    }

    public ScheduleReportsForm getScheduleForm()
    {
        return scheduleForm;
    }

    /**
     * Null is accepted here. Only getTargetId and setTargetId guard against a null schedule form,
     * and the other delegating methods throw NullPointerException.
     */
    public void setScheduleForm(ScheduleReportsForm aScheduleForm)
    {
        this.scheduleForm = aScheduleForm;
    }

    @Override
    public void setActionContext(IActionContext aActionContext)
    {
        super.setActionContext(aActionContext);
        // The context is propagated after super so the inner form sees the same context as this
        // form. This requires scheduleForm to be non-null at this point.
        this.scheduleForm.setActionContext(aActionContext);
    }
}
