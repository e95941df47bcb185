/*
 * Defines a Quartz job that asks the report service to clean up old report instances unless a
 * system property switches it off. A static installer registers it once under key
 * cleanupOldReportInstancesJob in group SYSTEM_TASKS, with a daily trigger whose time comes from
 * system properties. The installer does nothing if the job already exists. The disable switch is
 * read at every firing, so it can be flipped without rescheduling.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IReportService;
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

public class CleanupOldReportInstancesJob extends AbstractRclJob implements Job {

	private static final Log log = LogFactory.getLog(CleanupOldReportInstancesJob.class);
	private static final String JOB_NAME = "cleanupOldReportInstancesJob";
	
	public CleanupOldReportInstancesJob () {
	}
	
	@Override
	public void executeJob (JobExecutionContext aContext) throws JobExecutionException {
		// Boolean.getBoolean is true only when the property exists and equals "true", ignoring
		// case. An absent property, "false" or any other value leaves cleanup enabled.
		boolean isDisabled = Boolean.getBoolean("rcl.job.system.cleanup.old.rer.disabled") ;
		
		if (!isDisabled) {
			log.info("telling reportService to cleanup old reportInstances");
			IReportService reportService = super.getReportService();
			reportService.cleanUpOldReportInstances ();
		}
		else {
			log.info("Cleanup of old RER's is disabled; set rcl.job.system.cleanup.old.rer.disabled to false to enable");
		}
	}
	
	public static void installAsScheduledJob () {
		try {
			ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext ().getBean ("schedulerService");
			Scheduler scheduler = schedulerService.getScheduler ();
			JobKey key = JobKey.jobKey (JOB_NAME, "SYSTEM_TASKS");

			// When a job with this key is already stored, nothing is rescheduled, so changed hour
			// or minute properties do not reach an existing trigger.
			if (scheduler.getJobDetail (key) == null) {
				log.debug ("scheduling job with RclScheduler");
				
				int hour = Integer.getInteger ("rcl.cleanup.old.rer.hour", 2);
				// With the defaults the job runs daily at 02:15. That is five minutes before the
				// incident cleanup job, which reads the same hour property but has a minute
				// default of 20.
				int minute = Integer.getInteger ("rcl.cleanup.old.rer.minute", 15);
				Trigger trigger = TriggerBuilder.newTrigger ()
												.withIdentity ("triggerForCleanupOldReportInstancesJob")
												.withSchedule (DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule ().startingDailyAt (TimeOfDay.hourAndMinuteOfDay (hour, minute)).withIntervalInHours (24))
												.build ();
				JobDetail jobDetail = JobBuilder.newJob(CleanupOldReportInstancesJob.class).withIdentity(key).build();

				// scheduleJob stores the job and its trigger together. A SchedulerException from
				// this call or from the earlier lookups is logged and rethrown unchecked to the
				// caller.
				schedulerService.getScheduler ().scheduleJob (jobDetail, trigger);
			}
		} catch (SchedulerException se) {
			log.error ("exception occurred [" + se.getMessage () + "]", se);
			throw new RuntimeException (se);
		}
	}
}
