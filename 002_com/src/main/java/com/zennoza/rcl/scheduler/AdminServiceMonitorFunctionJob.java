/*
 * Quartz job that asks the admin service to run its monitor function, plus a static installer that
 * registers the job once in the SYSTEM_TASKS group to fire daily at 01:30. The inherited execute
 * installs a system identity, calls executeJob, and, because of that group, records a finish time
 * afterwards.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IAdminService;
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
import org.quartz.TimeOfDay;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * AdminServiceMonitorFunctionJob - will kick off the admin service monitor routine.
 */
public class AdminServiceMonitorFunctionJob extends AbstractRclJob implements Job
{
	private static final Log log = LogFactory.getLog(AdminServiceMonitorFunctionJob.class);
	
	private static final String JOB_NAME = "adminServiceMonitorFunctionJob";
	
	public void executeJob(JobExecutionContext aContext) throws JobExecutionException
	{
		try 
		{
			log.info("telling admin service to initiate its mmonitor function");

            IAdminService service = super.getAdminService();
			service.performMonitorFunction();
		}
		catch (Exception e)
		{
			log.error("exception occurred [" + e.getMessage() + "]", e);
			// Rethrowing skips the finish-time record in the base execute, which then logs and
			// swallows the exception.
			throw new RuntimeException(e);
		}
	}
	
	
	public static void installAsScheduledJob()
	{
		try
		{
			ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext().getBean("schedulerService");
			Scheduler scheduler = schedulerService.getScheduler();
			
			JobKey key = JobKey.jobKey(JOB_NAME, "SYSTEM_TASKS");
			
			// Scheduling only when no job exists under this key keeps repeated installs from
			// adding a second job.
			if (scheduler.getJobDetail(key) == null)
			{
				log.debug("scheduling job with RclScheduler");
	
				// A 24-hour interval starting at 01:30 gives one firing per day; no identity is
				// set, so Quartz generates the trigger name.
				Trigger trigger = 
						TriggerBuilder.newTrigger()
					    	.withSchedule(
				    			DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule().
				    			startingDailyAt(TimeOfDay.hourAndMinuteOfDay(1, 30)).
				    			withIntervalInHours(24))
		            		.build();
	
				JobDetail jobDetail = JobBuilder.newJob(AdminServiceMonitorFunctionJob.class)
		    				.withIdentity(key)
		    				.build();
	
			    schedulerService.getScheduler().scheduleJob(jobDetail, trigger);
			}
		}
		catch (Throwable e)
		{
			// Any Throwable, scheduler errors included, is only logged, so a failed install never
			// reaches the caller.
			log.error("exception occurred [" + e.getMessage() + "]", e);
		}
	}
	
	
}
