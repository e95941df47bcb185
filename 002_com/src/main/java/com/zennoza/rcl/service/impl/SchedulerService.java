/*
 * Keeps stored report schedules and their Quartz triggers in step, and runs a schedule when asked.
 * Creating, updating, deleting, pausing and resuming a single schedule each go through both the
 * schedule DAO and the Quartz scheduler. The two are linked by a trigger keyed by the schedule id
 * in group "EXECUTE_REPORTS", plus an optional calendar named "<id>-calendar". executeSchedule
 * works in three steps. A first transaction loads and checks the schedule and saves a
 * ScheduleExecution. The report service then launches the reports. A second transaction records
 * the outcome and copies run times from the trigger. The service also pauses, resumes and reports
 * on whole trigger groups, and passes system job execution records to their DAO.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.ftl.paging.PagedData;
import com.zennoza.ftl.paging.PagingInfo;
import com.zennoza.ftl.util.Holder;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.IHibernateEnabledCriteria;
import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.dao.IContentNodeDao;
import com.zennoza.rcl.scheduler.DailyScheduleDetails;
import com.zennoza.rcl.scheduler.ExecuteScheduleJob;
import com.zennoza.rcl.scheduler.IPersistentScheduleDetails;
import com.zennoza.rcl.scheduler.IScheduleOwnerStrategy;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleExecution;
import com.zennoza.rcl.scheduler.ScheduleExecutionStatusEnum;
import com.zennoza.rcl.scheduler.ScheduleStatusEnum;
import com.zennoza.rcl.scheduler.SystemJobExecution;
import com.zennoza.rcl.scheduler.dao.IScheduleDao;
import com.zennoza.rcl.scheduler.dao.IScheduleExecutionDao;
import com.zennoza.rcl.scheduler.dao.ISystemJobExecutionDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.IScheduleDetails;
import com.zennoza.rcl.service.ISchedulerService;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Calendar;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class SchedulerService implements ISchedulerService {
	
	private static final Log log = LogFactory.getLog( SchedulerService.class );

	
	/**
	 * Quartz scheduler that holds every report trigger this service creates; set through
	 * setScheduler, which also prepares it for ExecuteScheduleJob.
	 */
	private Scheduler scheduler;
		
	private IScheduleDao scheduleDao;
	
	private IContentNodeDao contentNodeDao;
	
	private IReportService reportService;
	
	/**
	 * Supplies the credentials put on a schedule's owner just before executeSchedule launches its
	 * reports.
	 */
	private IScheduleOwnerStrategy scheduleOwnerStrat;
	
	private IScheduleExecutionDao scheduleExecutionDao;
	
	private ISystemJobExecutionDao systemJobExecutionDao;

	
	
	@Override
	public Scheduler getScheduler() {
		return scheduler;
	}
	
	@Override
	public void setScheduler( Scheduler aScheduler ) {
		scheduler = aScheduler;
		
		// Runs ExecuteScheduleJob's install step against each scheduler as it is set, so it is
		// done before createQuartzSchedule can add triggers to that scheduler.
		ExecuteScheduleJob.installAsUnscheduledJob( aScheduler );
	}

		
	public void setScheduleDao( IScheduleDao aScheduleDao ) {
		scheduleDao = aScheduleDao;
	}
	
	/**
	 * Sets the report service.
	 * 
	 * @param aReportService the report service
	 */
	public void setReportService(IReportService aReportService) {
		reportService = aReportService;
	}
	
	public void setContentNodeDao(IContentNodeDao aContentNodeDao) {
		contentNodeDao = aContentNodeDao;
	}
	
	public void setScheduleExecutionDao( IScheduleExecutionDao aScheduleExecutionDao ) {
		scheduleExecutionDao = aScheduleExecutionDao;
		
	}
	
	@Override
	public IScheduleOwnerStrategy getScheduleOwnerStrat() {
		return scheduleOwnerStrat;
	}
	
	public void setScheduleOwnerStrat(
			IScheduleOwnerStrategy aScheduleOwnerStrat) {
		scheduleOwnerStrat = aScheduleOwnerStrat;
	}
	
	/**
	 * @return Returns the systemJobExecutionDao.
	 */
	public ISystemJobExecutionDao getSystemJobExecutionDao() {
		return systemJobExecutionDao;
	}

	/**
	 * @param aSystemJobExecutionDao The systemJobExecutionDao to set.
	 */
	public void setSystemJobExecutionDao(
			ISystemJobExecutionDao aSystemJobExecutionDao) {
		systemJobExecutionDao = aSystemJobExecutionDao;
	}
	
	@Override
	public Schedule createSchedule( Schedule aSchedule ) 
			throws IllegalArgumentException {
		Validate.notNull( aSchedule, "aSchedule can not be null" );
		
		// The save comes before createQuartzSchedule, which calls getId().toString() for the
		// trigger name and puts the id into the job data, so the schedule needs its id at that
		// point.
		scheduleDao.save( aSchedule );
		
		// this throws exception if schedule details does not support 
		// creation of trigger
		createQuartzSchedule( aSchedule );
		
		// The second write stores the next run time that createQuartzSchedule copied from the new
		// trigger onto the schedule.
		scheduleDao.update( aSchedule );
		
		return aSchedule;
	}
	
	/**
	 * Narrows the stored details to IScheduleDetails, the type that can build the calendar and
	 * trigger; any other type, and null, fails the instanceof test and gives
	 * IllegalArgumentException.
	 */
	private IScheduleDetails getScheduleDetails( Schedule aSchedule ) {
		IPersistentScheduleDetails pScheduleDetails = aSchedule.getScheduleDetails();

		if ( !(pScheduleDetails instanceof IScheduleDetails) ) {
			throw new IllegalArgumentException("aSchedule.getScheduleDetails() must return a an instance of " +
				"IScheduleDetails to work with this service");
		}

		return (IScheduleDetails)pScheduleDetails;
	}
	
	/**
	 * Builds the trigger from the schedule's details, registers it, and returns it. For schedule
	 * id 42 the trigger is named "42", and the other methods look it up as ("42",
	 * "EXECUTE_REPORTS"); any calendar is stored as "42-calendar". The next fire time is only set
	 * on the object here, so callers must persist the schedule afterwards.
	 */
	public Trigger createQuartzSchedule( Schedule aSchedule ) 
			throws IllegalArgumentException {
		IScheduleDetails scheduleDetails = getScheduleDetails( aSchedule );
		
		String triggerName = getTriggerName( aSchedule );
		
		Calendar calendar = scheduleDetails.createCalendar();
		
		try {
			String calendarName = null;
			// calendarName stays null when the details return no calendar, and createTrigger
			// receives that null.
			if ( calendar != null ) {
				calendarName = triggerName + "-calendar";
				// The two true flags tell Quartz to replace a calendar already stored under this
				// name and to update the triggers that use it.
				scheduler.addCalendar( calendarName, calendar, true, true );
			}
			
			Trigger trigger = 
					scheduleDetails.createTrigger(aSchedule, "EXECUTE_REPORTS", 
						"executeScheduleJob", "EXECUTE_REPORTS", triggerName,
						calendarName
					);

			// The schedule id and owner id go into the trigger's job data, so getOwner() must not
			// be null here.
			trigger.getJobDataMap().put( "scheduleId", aSchedule.getId() );
			trigger.getJobDataMap().put( "rclUserId", aSchedule.getOwner().getId() );
			
			scheduler.scheduleJob( trigger );
			
			aSchedule.setNextRunTime( trigger.getNextFireTime() );
			
			return trigger;
		}
		catch (SchedulerException e) {
			// SchedulerException is rethrown unchecked, so the interface methods that call this
			// need not declare it.
			throw new RuntimeException(e);
		}
		
	}
	
	/**
	 * The trigger name is the bare schedule id. removeFromQuartz, pauseQuartzSchedule and
	 * resumeQuartzSchedule build the same key straight from the id, so all four must agree.
	 */
	private String getTriggerName( Schedule aSchedule ) {
		return aSchedule.getId().toString();
	}
	
	@Override
	public void updateSchedule( Schedule aSchedule ) 
			throws IllegalArgumentException {
		
		// The old trigger is removed first because Quartz refuses to schedule a trigger whose key
		// already exists, and the new one reuses the key "<id>".
		removeFromQuartz( aSchedule.getId() );
		
		createQuartzSchedule( aSchedule );
		
		// The save comes last so that it writes the next run time of the new trigger.
		scheduleDao.save( aSchedule );
	}
	
	@Override
	public Schedule getSchedule( Long aScheduleId ) {
		if ( aScheduleId == null ) {
			return null;
		}
		
		Schedule schedule = scheduleDao.selectById( aScheduleId );
		
		if ( schedule != null ) {
			// A single fetch always loads lazy children, whereas the list methods load them only
			// on request.
			schedule.loadLazyChildren();
		}
		
		return schedule;
	}		
	
	@Override
	public List getSchedules(Long[] aScheduleIds,boolean aLoadLazyValues) {
		
		// A null or zero-length array returns the shared immutable empty list without querying the
		// DAO.
		if ( ArrayUtils.isEmpty( aScheduleIds ) ) {
			return Collections.EMPTY_LIST;
		}
		
		List list = scheduleDao.selectById( aScheduleIds );
		
		loadLazyValues( list, aLoadLazyValues );
		
		return list;
	}
	
	@Override
	public List getSchedulesByOwner(Long aOwnerId,boolean aLoadLazyValues) {
		
		if ( aOwnerId == null ) {
			return Collections.EMPTY_LIST;
		}
		
		List list = scheduleDao.selectByOwnerId( aOwnerId );
		
		loadLazyValues( list, aLoadLazyValues );
		
		return list;
	}
	
	@Override
	public List getAllSchedules(boolean aLoadLazyValues) {
		List list = scheduleDao.selectAll();
		
		loadLazyValues( list, aLoadLazyValues );
		
		return list;
	}
	
	@Override
	public PagedData<Schedule> getSchedulesByOwnerPaged( Long aOwnerId, int aItemsPerPage, int aSkipToPage ) {
		// Delegates with no sort column and descending order.
		return getSchedulesByOwnerPaged( aOwnerId, aItemsPerPage, aSkipToPage, null, false );
	}

	@Override
	public PagedData<Schedule> getSchedulesByOwnerPaged( Long aOwnerId, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending ) {
		
		// A null owner gets an empty page, built from 0 and the requested page size, without any
		// query.
		if ( aOwnerId == null ) {
			return new PagedData(
				Collections.EMPTY_LIST, new PagingInfo( 0, aItemsPerPage ) );
		}
		
		return scheduleDao.selectByOwnerIdPaged( aOwnerId, aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending );
	}
	
	@Override
	public PagedData<Schedule> getSchedulesByOwnerPaged( IHibernateEnabledCriteria aCriteria, Long aOwnerId, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending ) {
		if ( aOwnerId == null ) {
			return new PagedData(
				Collections.EMPTY_LIST, new PagingInfo( 0, aItemsPerPage ) );
		}
		
		return scheduleDao.selectByOwnerIdPaged( aCriteria, aOwnerId, aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending );
	}
	
	@Override
	public PagedData<Schedule> getAllSchedulesPaged( int aItemsPerPage, int aSkipToPage ) {
		// Delegates with no sort column and descending order.
		return getAllSchedulesPaged( aItemsPerPage, aSkipToPage, null, false );
	}
	
	@Override
	public PagedData<Schedule> getAllSchedulesPaged( int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending ) {
		return scheduleDao.selectAllPaged( aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending );
	}
	
	@Override
	public PagedData<Schedule> getAllSchedulesPaged( IHibernateEnabledCriteria aCriteria, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending ) {
		return scheduleDao.selectAllPaged( aCriteria, aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending );
	}
	
	/**
	 * Calls loadLazyChildren on each element only when asked. The list must hold only Schedule
	 * objects, or the cast throws ClassCastException.
	 */
	private void loadLazyValues( List aList, boolean aLoadLazyValues ) {
		if ( !aLoadLazyValues ) {
			return;
		}
		
		Iterator it = aList.iterator();
		
		while ( it.hasNext() ) {
			Schedule schedule = (Schedule)it.next();
			
			schedule.loadLazyChildren();
		}
	}
	
	@Override
	public List getSchedulesByTarget(Long aTargetId,boolean aLoadLazyValues) {
		
		if ( aTargetId == null ) {
			return Collections.EMPTY_LIST;
		}
		
		List list = scheduleDao.selectByTargetId( aTargetId );
		
		loadLazyValues( list, aLoadLazyValues );
		
		return list;
	}
	
	@Override
	public List getSchedulesByTarget(Long aTargetId,Long aOwnerId,boolean aLoadLazyValues) { 
		
		// Both ids are required; if either is null, the shared empty list is returned.
		if ( aTargetId == null || aOwnerId == null ) {
			return Collections.EMPTY_LIST;
		}
		
		List list = scheduleDao.selectByTargetId( aTargetId, aOwnerId );
		
		loadLazyValues( list, aLoadLazyValues );
		
		return list;
	}
	
	
	@Override
	public DeleteResult deleteSchedule(Long aScheduleId) {
		// A null id does not throw; it returns a failed result with code 10 and id -1.
		if ( aScheduleId == null ) {
			return new DeleteResult( 
				"Cannot delete schedule with NULL id.",
				10,
				Long.valueOf(-1L), "" );
		}
		
		// Quartz removal comes before the row delete, so if Quartz throws, the stored schedule is
		// left in place.
		removeFromQuartz( aScheduleId );

		scheduleDao.delete( aScheduleId );
		
		return new DeleteResult( aScheduleId, "" );
	}
	
	@Override
	public DeleteResult[] deleteSchedules(Long[] aScheduleIds)  {
		DeleteResult[] results = null;
		
		// A null or empty array still yields a one-element array, holding a failure with code 12,
		// so callers always get at least one result.
		if ( ArrayUtils.isEmpty( aScheduleIds ) ) {
			results = new DeleteResult[1];
			results[0] = new DeleteResult( 
										"Schedule id array is empty, delete failed.", 
										12,
										null, "" );
				
			return results;
		}

		results = new DeleteResult[ aScheduleIds.length ];
		
		// Each id is deleted on its own, and a null entry becomes a failure result. A
		// RuntimeException from Quartz ends the loop, and earlier deletions stay done.
		for ( int i = 0; i < aScheduleIds.length; i++ ) {
			results[i] = deleteSchedule( aScheduleIds[i] );
		}

		return results;
	}
	

	
	/**
	 * Unscheduling must come first because Quartz will not delete a calendar that a stored trigger
	 * still refers to; a schedule without a calendar makes Quartz return false here rather than
	 * throw.
	 */
	private void removeFromQuartz( Long aScheduleId ) {
		try {
			scheduler.unscheduleJob( TriggerKey.triggerKey(
					aScheduleId.toString(), "EXECUTE_REPORTS" ));
			scheduler.deleteCalendar( aScheduleId.toString() + "-calendar" );
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public LaunchReportsResult[] executeSchedule(Long[] aScheduleIds) {
		// One result per id, in the same order. A null array throws NullPointerException, and a
		// null element makes the single-id overload throw IllegalArgumentException.
		LaunchReportsResult[] results = new LaunchReportsResult[ aScheduleIds.length ];
		
		for( int i = 0; i < aScheduleIds.length; i++ ) {
			Long scheduleId = aScheduleIds[i];

			results[i] = executeSchedule( scheduleId );
		}
		
		return results;
	}
	
	@Override
	public LaunchReportsResult executeSchedule( final Long aScheduleId ) {
		Validate.notNull( aScheduleId, "aScheduleId can not be null" );
		
		// Both transactions use this template; the report launch runs between them, outside either
		// one. The Holders let the anonymous callbacks hand back the loaded schedule and any early
		// result.
		TransactionTemplate txTemplate = getNewTransactionTemplate();
		
		final Holder<LaunchReportsResult> launchResult = new Holder<LaunchReportsResult>();
		final Holder<Schedule> schedule = new Holder<Schedule>();
		
		final ScheduleExecution scheduleExecution =
			(ScheduleExecution)txTemplate.execute( new TransactionCallback() {
			
			@Override
			public Object doInTransaction(TransactionStatus status) {
				
				schedule.value = scheduleDao.selectById( aScheduleId );
				
				// The schedule may have been deleted after its trigger fired; returning null here
				// means no execution row is saved.
				if ( schedule.value == null ) {
					String errorMessage = "Unable to find schedule with id [" + aScheduleId + 
						"]; likely it has been deleted";
					
					log.warn( errorMessage );
					
					launchResult.value = new LaunchReportsResult( errorMessage,
						BaseResult.FailureCode.OBJECT_NOT_FOUND );
					
					return null;
				}
				
				// Only DailyScheduleDetails limits runs, and a count of 0 or less means no limit.
				// Example: a limit of 3 with 3 execution rows gives 3 >= 3, so the schedule and
				// its trigger are deleted and SCHEDULE_REACHED_MAX_EXECUTIONS is returned; with 2
				// rows the run goes ahead and saves the third.
				if ( schedule.value.getScheduleDetails() instanceof DailyScheduleDetails ) {
					DailyScheduleDetails details = (DailyScheduleDetails)schedule.value.getScheduleDetails();
					
					if ( details.getNumberOfExecutions() > 0 ) {
						int maxExecutions = details.getNumberOfExecutions();
						int numExecutions = scheduleExecutionDao.selectAllByScheduleId( schedule.value.getId() ).size();
						
						log.debug( "Schedule [" + schedule.value.getId() + "], numExecutions = [" + 
								numExecutions + "], maxExecutions = [" + maxExecutions + "]" );
						
						if ( numExecutions >= maxExecutions ) {
							String message = 
								"Schedule [" + schedule.value.getScheduleName() + 
								"] with id [" + schedule.value.getId() + "], has reached its " +
								"maxExecutions of [" + numExecutions + "]";
							
							log.info( "deleting schedule since : " + message );
							
							deleteSchedule( schedule.value.getId() );	
							
							launchResult.value = new LaunchReportsResult( message, 
									LaunchReportResult.FailureCode.SCHEDULE_REACHED_MAX_EXECUTIONS );
							
							return null;
						}
					}
				}
			
				if ( log.isDebugEnabled() ) {
					log.debug( "Executing Schedule id [" + schedule.value.getId() + "], name [" +
						schedule.value.getScheduleName() + "], owner [" + 
						schedule.value.getOwner().getLogon() + "]" );
				}
		
				// With no targets, the schedule's trigger is paused and its status is saved as
				// PAUSED, NO_TARGETS_SPECIFIED is returned, and no execution row is created.
				if ( ArrayUtils.isEmpty( schedule.value.getTargetIds() ) ) {
					String errorMessage = 
						"Schedule [" + schedule.value + "] executed, but no targets are associated with it; " 
						+ "Schedule will be paused";					
				
					log.warn( errorMessage );

					// pause the schedule
					pauseSchedule(aScheduleId);
					
					launchResult.value = new LaunchReportsResult( errorMessage,
						LaunchReportResult.FailureCode.NO_TARGETS_SPECIFIED );
					
					return null;
				}
				
				RclSessionContext sessionContext = schedule.value.getSessionContext();
				
				if ( log.isDebugEnabled() ) {
					log.debug("Setting RclSessionContext for schedule to [" + sessionContext + "]");
				}

				// The schedule's stored session context is set on the current thread's identity
				// inside the first transaction, so it is in place for the report launch later on
				// the same thread.
				RclAuthentication.getCurrentThreadIdentity().setRclSessionContext( sessionContext );
				

				ScheduleExecution newScheduleExecution = new ScheduleExecution();
				
				newScheduleExecution.setScheduleId( aScheduleId );
				newScheduleExecution.setExecutionTime( new Date() );
				
				// The execution row is saved before the launch because its execution id is passed
				// to launchScheduledReports.
				scheduleExecutionDao.save( newScheduleExecution );
				
				return newScheduleExecution;
			}
		
		});
		
		// A non-null result means one of the early exits above fired, so no reports are launched.
		if ( launchResult.value != null ) {
			return launchResult.value;
		}
	
		IRclUser schedulerUser = schedule.value.getOwner();
		
		// detach the owner (its preferences are a part of it) and its organization from the Hibernate session
		scheduleDao.getHibernateSession().evict( schedulerUser );
		scheduleDao.getHibernateSession().evict( schedulerUser.getOrganization());
		
		// use the credentials the owner strategy provides for schedule executions
		schedulerUser.setCrnCredentials( scheduleOwnerStrat.getScheduleExecutionCredentials( schedulerUser ) );
		
		// The launch's result decides the execution status written in the second transaction, and
		// it is also the value returned.
		launchResult.value = reportService.launchScheduledReports( 
			schedule.value.getTargetIds(), schedulerUser, 
			schedule.value.getSessionContext(), 
			schedule.value.getId(), scheduleExecution.getExecutionId() );

		// This callback only changes fields on the schedule and the execution loaded or saved in
		// the first transaction; it makes no DAO call of its own.
		txTemplate.execute( new TransactionCallbackWithoutResult() {
			
			protected void doInTransactionWithoutResult( TransactionStatus status ) {
				Trigger trigger;

				try {
					// FAILED and the failure reason are set before the trigger lookup. PASSED is
					// set only after the lookup succeeds, so a Quartz error ends in the catch
					// below.
					if ( launchResult.value.hasFailures() ) {
						scheduleExecution.setErrorMessages( 
							launchResult.value.getFailureReasonOrCause() );
						
						scheduleExecution.setStatus( ScheduleExecutionStatusEnum.FAILED );
					}
					
					try {
						trigger = getTriggerForSchedule( schedule.value );
					}
					catch (SchedulerException e) {
						throw new RuntimeException(e);
					}
	
					// The trigger is null if the schedule was unscheduled meanwhile; the run times
					// are then left as they were.
					if (trigger != null) {
						schedule.value.setPreviousRunTime(trigger.getPreviousFireTime());
						schedule.value.setNextRunTime(trigger.getNextFireTime
								());
					}
					
					if ( !launchResult.value.hasFailures() ) {
						scheduleExecution.setStatus( ScheduleExecutionStatusEnum.PASSED );
					}
				}
				catch (Throwable e) {
					log.error( e.getMessage(), e );
					
					scheduleExecution.setStatus( ScheduleExecutionStatusEnum.FAILED );
					scheduleExecution.setErrorMessages( new IncidentReport(
						"Incident while trying to execute schedule with id [" + 
						aScheduleId + "]", e ).getIncidentReportXml() );
				}
				
				// Runs whatever the outcome, so a schedule marked ERROR by addFailedScheduledJob
				// returns to NORMAL after its next pass through here.
				if ( ScheduleStatusEnum.ERROR.equals( schedule.value.getScheduleStatus() ) ) {
					schedule.value.setScheduleStatus( ScheduleStatusEnum.NORMAL );
				}
			}
			
		});

		return launchResult.value;
	}
	
	/**
	 * Records a FAILED execution with the given message. It then copies run times from the trigger
	 * and marks the schedule ERROR, and the schedule is updated only when a trigger still exists.
	 */
	@Override
	public void addFailedScheduledJob( Long aScheduleId, String anErrorMessage ) {
		Schedule schedule = scheduleDao.selectById( aScheduleId );
		
		ScheduleExecution execution = new ScheduleExecution();
		
		execution.setScheduleId( aScheduleId );
		execution.setExecutionTime( new Date() );
		execution.setStatus( ScheduleExecutionStatusEnum.FAILED );
		execution.setErrorMessages( anErrorMessage );
		
		scheduleExecutionDao.save( execution );
		
		Trigger trigger;

		try {
			trigger = getTriggerForSchedule( schedule );
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}

		if (trigger != null) {
			schedule.setPreviousRunTime( trigger.getPreviousFireTime() );
			schedule.setNextRunTime( trigger.getNextFireTime() );
			// ERROR lasts until executeSchedule next runs the schedule, or until resumeSchedule
			// sets NORMAL.
			schedule.setScheduleStatus( ScheduleStatusEnum.ERROR );
			
			scheduleDao.update( schedule );
		}		
	}
	
	
	@Override
	public void refreshAllSchedules() {
		// Lazy children are loaded before each schedule's trigger and calendar are rebuilt through
		// updateSchedule.
		List allSchedules = getAllSchedules( true );
		
		Iterator it = allSchedules.iterator();
		
		while ( it.hasNext() ) {
			Schedule schedule = (Schedule)it.next();
			
			updateSchedule( schedule );
		}
	}
	
	@Override
	public void pauseSchedule(Long aScheduleId) {
		// A null id and an unknown id both return without error; the unknown id also logs a
		// warning.
		if ( aScheduleId == null ) {
			return;
		}
		
		Schedule schedule = scheduleDao.selectById( aScheduleId );
		
		if ( schedule == null ) {
			log.warn("Unable to find schedule with id [" + aScheduleId + "]");
			
			return;
		}
		
		// The Quartz trigger is paused before the PAUSED status is saved, so a Quartz failure
		// leaves the stored status unchanged.
		pauseQuartzSchedule( aScheduleId );
		
		schedule.setScheduleStatus( ScheduleStatusEnum.PAUSED );
		
		scheduleDao.save( schedule );
	}
	
	@Override
	public void pauseSchedules(Long[] aScheduleIds) {
		// Each id is paused on its own through pauseSchedule, which also skips null entries.
		if ( ArrayUtils.isEmpty( aScheduleIds ) ) {
			return;
		} 
		
		for (int i = 0; i < aScheduleIds.length; i++) {
			pauseSchedule(aScheduleIds[i]);
		}
	}
	
	/**
	 * Pauses only this schedule's trigger. The "EXECUTE_REPORTS" group is not added to the paused
	 * groups, so getReportSchedulerStatus is unaffected.
	 */
	private void pauseQuartzSchedule( Long aScheduleId ) {
		try {
			scheduler.pauseTrigger( TriggerKey.triggerKey( 
					aScheduleId.toString(), "EXECUTE_REPORTS" ) );
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void resumeSchedule(Long aScheduleId) {
		if ( aScheduleId == null ) {
			return;
		}
		
		Schedule schedule = scheduleDao.selectById( aScheduleId );
		
		if ( schedule == null ) {
			log.warn("Unable to find schedule with id [" + aScheduleId + "]");
			
			return;
		}
		
		resumeQuartzSchedule( aScheduleId );
		
		// Resume always stores NORMAL, which also clears an earlier ERROR status.
		schedule.setScheduleStatus( ScheduleStatusEnum.NORMAL );
		
		scheduleDao.save( schedule );
	}
	
	@Override
	public void resumeSchedules(Long[] aScheduleIds) {
		// Each id is resumed on its own through resumeSchedule, which also skips null entries.
		if ( ArrayUtils.isEmpty( aScheduleIds ) ) {
			return;
		}
		
		for ( int i = 0; i < aScheduleIds.length; i++ ) {
			resumeSchedule( aScheduleIds[i] );
		}
	}
	
	/**
	 * Uses the same trigger key as createQuartzSchedule: the schedule id plus "EXECUTE_REPORTS".
	 */
	private void resumeQuartzSchedule( Long aScheduleId ) {
		try {
			scheduler.resumeTrigger( TriggerKey.triggerKey( 
					aScheduleId.toString(), "EXECUTE_REPORTS" ) );
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Maps each found schedule's id to a list of its trigger's fire dates in the window. A missing
	 * start date means now, and a missing end date is rejected.
	 */
	public Map getScheduledFireTimes(
			Long[] aScheduleIds, Date aStartDate, Date aEndDate) throws SchedulerException {
		if ( aEndDate == null ) {
			throw new IllegalArgumentException("You must provide an end date.");
		}
		
		if ( aStartDate == null ) {
			aStartDate = new Date();
		}
		
		Map fireTimes = new HashMap();
		
		List schedules = scheduleDao.selectById( aScheduleIds );
		
		for( int i = 0; i < schedules.size(); i++ ) {
			Schedule schedule = (Schedule)schedules.get(i);
			
			Trigger trigger = getTriggerForSchedule( schedule );
			
			fireTimes.put( schedule.getId(), 
					getScheduledFireTimesForTrigger(trigger, aStartDate, aEndDate) );
		}
		
		return fireTimes;
	}
	
	/**
	 * Gets a list of dates on which the trigger will fire between the start
	 * and end date.
	 */
	private List getScheduledFireTimesForTrigger(
			Trigger aTrigger, Date aStartDate, Date aEndDate) {
		
		if ( aEndDate == null ) {
			throw new IllegalArgumentException("You must provide an end date.");
		}
		
		if ( aStartDate == null ) {
			aStartDate = new Date();
		}
		
		List fireTimes = new ArrayList();
		
		// getFireTimeAfter is strictly after its argument and the end is excluded. Example: a
		// trigger firing daily at 09:00, with start Monday 09:00 and end Wednesday 09:00, yields
		// only Tuesday 09:00. The loop also stops once the trigger has no further fire time.
		Date nextFireDate = aTrigger.getFireTimeAfter( aStartDate );
		
		while ( nextFireDate != null && nextFireDate.compareTo( aEndDate ) < 0 ) {
			fireTimes.add( nextFireDate );
			
			nextFireDate = aTrigger.getFireTimeAfter( nextFireDate );
		}
		
		return fireTimes;
	}
	
	@Override
	public ScheduleStatusEnum pauseReportScheduler() {
		try {
			// Pauses the jobs of the report group, then its triggers. Pausing triggers by an
			// equals group matcher also records the group as paused, which
			// getReportSchedulerStatus reads.
			GroupMatcher<JobKey> groupKey = GroupMatcher.groupEquals("EXECUTE_REPORTS");
			scheduler.pauseJobs(groupKey);
			
			GroupMatcher<TriggerKey> triggerKey = GroupMatcher.triggerGroupEquals("EXECUTE_REPORTS");
			scheduler.pauseTriggers(triggerKey);
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
		
		// PAUSED is returned as a constant, without reading the state back from Quartz.
		return ScheduleStatusEnum.PAUSED;
	}
	
	@Override
	public ScheduleStatusEnum resumeReportScheduler() {
		try {
			GroupMatcher<JobKey> groupKey = GroupMatcher.groupEquals("EXECUTE_REPORTS");
			scheduler.resumeJobs(groupKey);
			
			GroupMatcher<TriggerKey> triggerKey = GroupMatcher.triggerGroupEquals("EXECUTE_REPORTS");
			scheduler.resumeTriggers(triggerKey);
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
		
		return ScheduleStatusEnum.NORMAL;
	}
	
	@Override
	public ScheduleStatusEnum getReportSchedulerStatus() {
		try {
			Set pausedTriggerGroups = scheduler.getPausedTriggerGroups();
			
			// Only a group-level pause counts here; triggers paused one by one through
			// pauseSchedule leave this at NORMAL.
			if ( pausedTriggerGroups.contains( "EXECUTE_REPORTS" ) ) {
				return ScheduleStatusEnum.PAUSED;
			}
			
			return ScheduleStatusEnum.NORMAL;
		}
		catch (SchedulerException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public ScheduleStatusEnum getSystemSchedulerStatus() 
			throws SchedulerException {
		Set pausedTriggerGroups = scheduler.getPausedTriggerGroups();
		
		// Same check as the report status, but for the "SYSTEM_TASKS" trigger group.
		if ( pausedTriggerGroups.contains( "SYSTEM_TASKS" ) ) {
			return ScheduleStatusEnum.PAUSED;
		}
		
		return ScheduleStatusEnum.NORMAL;
	}
	
	@Override
	public void pauseSystemScheduler() throws SchedulerException {
		GroupMatcher<JobKey> groupKey = GroupMatcher.groupEquals("SYSTEM_TASKS");
		scheduler.pauseJobs(groupKey);
		
		// groupEquals is inferred as a TriggerKey matcher here; it has the same effect as
		// triggerGroupEquals in the report methods.
		GroupMatcher<TriggerKey> triggerKey = GroupMatcher.groupEquals("SYSTEM_TASKS");
		scheduler.pauseTriggers(triggerKey);
	}
	
	@Override
	public void resumeSystemScheduler() throws SchedulerException {
		GroupMatcher<JobKey> groupKey = GroupMatcher.groupEquals("SYSTEM_TASKS");
		scheduler.resumeJobs(groupKey);
		
		GroupMatcher<TriggerKey> triggerKey = GroupMatcher.groupEquals("SYSTEM_TASKS");
		scheduler.resumeTriggers(triggerKey);
	}
	
	/**
	 * Returns null when Quartz has no trigger under this schedule's key.
	 */
	private Trigger getTriggerForSchedule( Schedule aSchedule ) 
			throws SchedulerException {
		
		return scheduler.getTrigger( TriggerKey.triggerKey(
				getTriggerName( aSchedule ), "EXECUTE_REPORTS" ) );
	}
	
	private ScheduleStatusEnum getTriggerStatus( Trigger aTrigger ) 
			throws SchedulerException {
		
		// The mapping relies on the ordinal, so it follows the declaration order of Quartz's
		// TriggerState constants.
		Trigger.TriggerState state = scheduler.getTriggerState( aTrigger.getKey() );
		
		return ScheduleStatusEnum.parseFromQuartzValue(state.ordinal());
	}
	
	
	/**
	 * @see com.zennoza.rcl.service.ISchedulerService#getSystemJobExecutionByJobName(java.lang.String)
	 */
	@Override
	public SystemJobExecution getSystemJobExecutionByJobName(
			String aJobName) {
		return systemJobExecutionDao.selectByJobName( aJobName );
	}
	
	/**
	 * @see com.zennoza.rcl.service.ISchedulerService#getAllSystemJobExecutions()
	 */
	@Override
	public List getAllSystemJobExecutions() {
		return systemJobExecutionDao.selectAll();
	}
	
	/**
	 * @see com.zennoza.rcl.service.ISchedulerService#saveSystemJobExecution(SystemJobExecution)
	 */
	@Override
	public void saveSystemJobExecution(SystemJobExecution aSystemJobExecution) {
		// One call serves both new and existing records.
		systemJobExecutionDao.saveOrUpdate(aSystemJobExecution);
	}
	
	
	/**
	 * Fetches the "rclTransactionTemplate" bean from the static application context on each call,
	 * instead of holding it in a field.
	 */
	private TransactionTemplate getNewTransactionTemplate() {
		return (TransactionTemplate)AbstractRclAppContext.getAppContext().getBean(
			"rclTransactionTemplate");
	}
	
}
