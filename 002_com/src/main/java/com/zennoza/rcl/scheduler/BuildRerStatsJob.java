/*
 * Quartz job that has the report service build RER statistics, plus a static installer that
 * registers it once in the SYSTEM_TASKS group with a named trigger firing daily at 02:25. Runs go
 * through the inherited execute, which installs a system identity first and records the finish
 * time after executeJob returns.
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

/**
 * BuildRerStatsJob kicks off the report service's building of the RER stats.
 */
public class BuildRerStatsJob extends AbstractRclJob implements Job {
	private static final Log log = LogFactory.getLog(BuildRerStatsJob.class);

	private static final String BUILD_RER_STATS_JOB = "buildRerStatsJob";

	public BuildRerStatsJob() {
	}

	public void executeJob(JobExecutionContext aContext)
			throws JobExecutionException {
		try {
			log.info("Executing build rer stats job");

			IReportService service = super.getReportService();

			service.buildRerStats();
		} catch (Exception e) {
			// Failures are only logged, not rethrown, so the base execute still records a finish
			// time for a run that failed.
			log.error(e);
		}
	}

	/**
	 * Setup the job to run every 24 hours.
	 */
	public static void installAsScheduledJob()
	{
		try
		{
			log.debug("scheduling job with RclScheduler");
			
			ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext().getBean(
					"schedulerService");
			Scheduler scheduler = schedulerService.getScheduler();
			
			JobKey key = JobKey.jobKey(BUILD_RER_STATS_JOB, "SYSTEM_TASKS");
			
			// Installing only when the key is absent makes every call after the first do nothing.
			if (scheduler.getJobDetail(key) == null)
			{
				// Starting at 02:25 with a 24-hour interval yields one firing per day; the fixed
				// trigger name goes into Quartz's default trigger group.
				Trigger trigger =
						TriggerBuilder.newTrigger()
				    		.withSchedule(
				    				DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule()
				    					.startingDailyAt(TimeOfDay.hourAndMinuteOfDay(2, 25))
				    					.withIntervalInHours(24))
				    		.withIdentity("triggerForBuildRerStatsJob")
				    		.build();
	
				JobDetail jobDetail = JobBuilder.newJob(BuildRerStatsJob.class)
							.withIdentity(key)
							.build();
	
				schedulerService.getScheduler().scheduleJob(jobDetail, trigger);
			}
		} 
        catch (SchedulerException e)
        {
            // Scheduler failures during install are rethrown unchecked, so the caller sees them,
            // unlike the admin monitor job's installer.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

}
