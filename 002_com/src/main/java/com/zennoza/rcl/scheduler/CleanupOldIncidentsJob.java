/*
 * Defines a Quartz job that asks the incidentService bean to clean up old incidents, along with a
 * static installer that registers that job once. installAsScheduledJob gets the scheduler from the
 * schedulerService bean and checks for a job with key cleanupOldIncidentsJob in group
 * SYSTEM_TASKS. Only if none exists does it schedule the job, with a trigger that fires once a day
 * at a time read from system properties. Both methods fetch their beans from the application
 * context when called, so the context must be ready before either runs.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IIncidentService;
import com.zennoza.rcl.service.ISchedulerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.DailyTimeIntervalScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TimeOfDay;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class CleanupOldIncidentsJob extends AbstractRclJob implements Job {

	private static final Log log = LogFactory.getLog(CleanupOldIncidentsJob.class);
	private static final String JOB_NAME = "cleanupOldIncidentsJob";
	
	/**
	 * JobBuilder registers only the class, so instances are built by the scheduler; a public
	 * no-argument constructor allows that.
	 */
	public CleanupOldIncidentsJob () {
	}
	
	@Override
	public void executeJob (JobExecutionContext aContext) throws JobExecutionException {
		log.info("telling incidentService to cleanup old incidents");
		IIncidentService incidentService = (IIncidentService) AbstractRclAppContext.getAppContext().getBean ("incidentService");
		incidentService.cleanupOldIncidents ();
	}
	
	public static void installAsScheduledJob () {
		try {
			ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext ().getBean ("schedulerService");
			Scheduler scheduler = schedulerService.getScheduler ();
			JobKey key = JobKey.jobKey (JOB_NAME, "SYSTEM_TASKS");

			// The existence check makes repeat installs do nothing, so once the job is stored a
			// changed hour or minute property does not move its trigger.
			if (scheduler.getJobDetail (key) == null) {
				log.debug ("scheduling job with RclScheduler");
				
				// Integer.getInteger returns the default when the property is absent or not an
				// integer, so with nothing set the job runs daily at 02:20. The report-instance
				// cleanup job reads this same hour property, so setting it moves both jobs.
				int hour = Integer.getInteger ("rcl.cleanup.old.rer.hour", 2);
				int minute = Integer.getInteger ("rcl.cleanup.old.rer.minute", 20);
				// A 24-hour interval inside a daily time-interval schedule gives exactly one
				// firing per day, at hour:minute.
				Trigger trigger = TriggerBuilder.newTrigger ()
												.withSchedule (DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule ().startingDailyAt (TimeOfDay.hourAndMinuteOfDay (hour, minute)).withIntervalInHours (24))
												.withIdentity ("triggerForCleanupOldIncidentsJob")
												.build ();
				JobDetail jobDetail = JobBuilder.newJob(CleanupOldIncidentsJob.class).withIdentity(key).build();

				schedulerService.getScheduler ().scheduleJob (jobDetail, trigger);
			}
		} catch (SchedulerException se) {
			log.error ("exception occurred [" + se.getMessage () + "]", se);
			throw new RuntimeException (se);
		}
	}
}
