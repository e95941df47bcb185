/*
 * Quartz job that asks the content management service to clean up expired temp folders unless a
 * system property disables it, plus a static installer that registers it once in the SYSTEM_TASKS
 * group to fire daily at 02:00. The property is read on every run, so it can be switched without
 * rescheduling, and the inherited execute records a finish time when executeJob returns normally.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IContentManagementService;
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

public class CleanupCrnTempFoldersJob extends AbstractRclJob implements Job
{
	private static final Log log = LogFactory.getLog(CleanupCrnTempFoldersJob.class);

	/**
	 * Setting this system property to "true" makes each run skip the cleanup and only log.
	 */
	public static final String DISABLED_PROPERTY_NAME = "rcl.job.system.cleanup.crn.temp.folder.disabled";
	
	/**
	 * Resolves to "CleanupCrnTempFoldersJob", so renaming the class changes both the job key that
	 * installAsScheduledJob looks up and the trigger name.
	 */
	public static final String JOB_NAME = CleanupCrnTempFoldersJob.class.getSimpleName();
	
	public static final String TRIGGER_NAME = "triggerFor_" + JOB_NAME;
	
	private static final String DEFAULT_XML = "";
	
	
	public void executeJob(JobExecutionContext aContext) throws JobExecutionException
	{
		// Boolean.getBoolean is true only when the property exists and equals "true" ignoring
		// case; if it is unset or holds any other value, the cleanup runs.
		final boolean isDisabled = Boolean.getBoolean(DISABLED_PROPERTY_NAME);
		if (!isDisabled)
		{
			try
			{
				IContentManagementService contentManagementService = (IContentManagementService) AbstractRclAppContext.getAppContext().getBean("contentManagementService");
				contentManagementService.cleanupExpiredCognosTempFolders();
			}
			catch (Exception e)
			{
				log.error("exception occurred [" + e.getMessage() + "]", e);
				// The base execute logs and swallows this, and no finish time is recorded for the
				// run.
				throw new RuntimeException(e);
			}
		}
		else
		{
			log.info("Cleanup of temp folders is disabled due to property [" + DISABLED_PROPERTY_NAME + "]");
		}
	}

    
	/**
	 * Setup the job to run periodically.
	 */
    public static void installAsScheduledJob()
    {
        try
        {
            ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext().getBean("schedulerService");
            Scheduler scheduler = schedulerService.getScheduler();
        
            JobKey key = JobKey.jobKey(JOB_NAME, "SYSTEM_TASKS");
            
            // Schedules only when no job is stored under this key, so repeated installs do nothing
            // after the first.
            if (scheduler.getJobDetail(key) == null)
            {
                log.debug("scheduling job with RclScheduler");

                // With a start of 02:00 and a 24-hour interval the trigger fires once a day.
                final int hour = 2;
				Trigger trigger = 
						TriggerBuilder.newTrigger()					    	
				    		.withSchedule(
				    			DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule()
				    			.startingDailyAt(TimeOfDay.hourAndMinuteOfDay(hour, 0))
				    			.withIntervalInHours(24))
				    		.withIdentity(TRIGGER_NAME)
		                	.build();
				
                JobDetail jobDetail = JobBuilder.newJob(CleanupCrnTempFoldersJob.class)
                    .withIdentity(key)
                    .build();

                
                schedulerService.getScheduler().scheduleJob(jobDetail, trigger);
            }
        }
        catch (SchedulerException e)
        {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

}
