/*
 * Manages report Schedules and the Quartz Scheduler they run on, from creation through execution,
 * deletion, pausing and resuming. Report jobs and system jobs are placed in separate Quartz job
 * groups named by the two group constants, and each kind has its own pause, resume and status
 * methods. Reads come back either as raw Lists, with a flag for including deleted schedules, or as
 * PagedData<Schedule> pages with optional sorting and criteria. Executing a schedule returns the
 * same LaunchReportsResult type as IReportService.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.IHibernateEnabledCriteria;
import com.zennoza.rcl.scheduler.IScheduleOwnerStrategy;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleStatusEnum;
import com.zennoza.rcl.scheduler.SystemJobExecution;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;

import java.util.List;

import org.quartz.Scheduler;
import org.quartz.SchedulerException;

public interface ISchedulerService {

	String BEAN_NAME = "schedulerService";

	/**
	 * All System jobs belong to this job group
	 */
	String SYSTEM_JOBS_GROUP_NAME = "SYSTEM_TASKS";

	/**
	 * All report execution jobs belong to this job group
	 */
	String EXECUTE_REPORTS_GROUP_NAME = "EXECUTE_REPORTS";

	// -----------------------------------------------------------------------------
	// LIFE CYCLE TASKS THAT ALTER SCHEDULE
	// -----------------------------------------------------------------------------
	Schedule createSchedule( Schedule pSchedule ) throws IllegalArgumentException;
	
	/**
	 * createSchedule returns a Schedule, while updateSchedule returns nothing. Both declare
	 * IllegalArgumentException, which is unchecked, so callers are not forced to catch it.
	 */
	void updateSchedule( Schedule pSchedule ) throws IllegalArgumentException;

	Schedule getSchedule( Long pScheduleId );

	List getSchedules( Long[] pScheduleIds, boolean pIncludeDeletedSchedules );

	List getSchedulesByOwner( Long pOwnerId, boolean pIncludeDeletedSchedules );

	List getAllSchedules( boolean pIncludeDeletedSchedules );

	/**
	 * pageIndex and pageSize select the page, sortField and ascending set the order in the wider
	 * overloads, and an IHibernateEnabledCriteria narrows the results in the widest ones.
	 */
	PagedData<Schedule> getSchedulesByOwnerPaged(Long ownerId, int pageIndex, int pageSize);

    PagedData<Schedule> getAllSchedulesPaged(int pageIndex, int pageSize);

	PagedData<Schedule> getSchedulesByOwnerPaged(Long ownerId, int pageIndex, int pageSize, String sortField, boolean ascending);

	PagedData<Schedule> getSchedulesByOwnerPaged(IHibernateEnabledCriteria criteria, Long ownerId, int pageIndex, int pageSize, String sortField, boolean ascending);

	PagedData<Schedule> getAllSchedulesPaged(int pageIndex, int pageSize, String sortField, boolean ascending);

	PagedData<Schedule> getAllSchedulesPaged(IHibernateEnabledCriteria criteria, int pageIndex, int pageSize, String sortField,
				boolean ascending);


	List getSchedulesByTarget( Long pTargetId, boolean pIncludeDeletedSchedules );

	List getSchedulesByTarget( Long pTargetId, Long pOwnerId, boolean pIncludeDeletedSchedules );

	// execute -----------------------------------------
	LaunchReportsResult executeSchedule( Long pScheduleId );

	/**
	 * The batch forms of execute, delete, pause and resume take Long arrays. Execute and delete
	 * return arrays of results, while pause and resume return nothing.
	 */
	LaunchReportsResult[] executeSchedule( Long[] scheduleIds );

	// delete -------------------------------------------
	DeleteResult deleteSchedule( Long pScheduleId );

	DeleteResult[] deleteSchedules( Long[] pScheduleId );

	// pause -------------------------------------------
	void pauseSchedule( Long scheduleId );

	void pauseSchedules( Long[] pScheduleIds );

	// resume ------------------------------------------
	void resumeSchedule( Long scheduleId );

	void resumeSchedules( Long[] scheduleId );

	// -----------------------------------------------------------------------------
	// SERVICE-MANAGEMENT
	// -----------------------------------------------------------------------------
	Scheduler getScheduler();

	/**
	 * A setter paired with getScheduler, so the Quartz Scheduler can be supplied from outside the
	 * service.
	 */
	void setScheduler( Scheduler pScheduler );


	/**
	 * The report scheduler controls return a ScheduleStatusEnum and declare no checked exception.
	 * The system scheduler controls below instead throw SchedulerException, and their pause and
	 * resume methods return void.
	 */
	ScheduleStatusEnum pauseReportScheduler();

	ScheduleStatusEnum resumeReportScheduler();

	ScheduleStatusEnum getReportSchedulerStatus();


	void refreshAllSchedules();

	IScheduleOwnerStrategy getScheduleOwnerStrat();

    /**
     * The fire time stamp is passed as a String, not as a Date.
     */
    void addFailedScheduledJob( Long scheduleId, String fireTimeStamp );

    void pauseSystemScheduler() throws SchedulerException;

	void resumeSystemScheduler() throws SchedulerException;

	/**
	 * System job executions are looked up by job name String and written back through
	 * saveSystemJobExecution.
	 */
	SystemJobExecution getSystemJobExecutionByJobName( String pJobName );

	List getAllSystemJobExecutions();

	void saveSystemJobExecution( SystemJobExecution pSystemJobExecution );

	ScheduleStatusEnum getSystemSchedulerStatus() throws SchedulerException;
}
