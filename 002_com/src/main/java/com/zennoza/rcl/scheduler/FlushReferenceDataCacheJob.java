/*
 * Flushes the report service's reference data cache once a day at 02:30 in the scheduler's time
 * zone. installAsScheduledJob registers the job under SYSTEM_TASKS only when no job with that key
 * is stored. Each firing runs executeJob, which calls the report service and rethrows any failure
 * unchecked.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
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

public class FlushReferenceDataCacheJob extends AbstractRclJob implements Job
{
    
    private static final Log log = LogFactory.getLog(FlushReferenceDataCacheJob.class);
    private static final String JOB_NAME = "flushReferenceDataCacheJob";

    public FlushReferenceDataCacheJob()
    {
        super();
    }

    @Override
    public void executeJob(JobExecutionContext aContext)
            throws JobExecutionException
    {
        try
        {
            log.info("\n\n\n\t\t**** Initiating flush of ReferenceDataCache\n\n\n...");
            super.getReportService().flushReferenceDataCache();
        }
        catch (Exception e)
        {
            log.error("exception occurred ["+ e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }


    public static void installAsScheduledJob()
    {
        try
        {
             ISchedulerService schedulerService = 
                (ISchedulerService)AbstractRclAppContext.getAppContext().getBean("schedulerService");   
           
           Scheduler scheduler = schedulerService.getScheduler();
             
            JobKey key = JobKey.jobKey(JOB_NAME, "SYSTEM_TASKS");
            // Checking the key first makes repeated installs harmless, but it also means a stored
            // job keeps whatever trigger it was first created with.
            if (scheduler.getJobDetail(key) == null)
            {
                log.debug("scheduling job with RclScheduler");
                // A daily time interval schedule starting at 02:30 with a 24-hour interval fires
                // once per day, because the next interval would fall past the end of that day and
                // so rolls over to 02:30 the next day.
                Trigger trigger = TriggerBuilder.newTrigger().withIdentity("triggerForFlushReferenceDataCacheJob").withSchedule(DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule()
                        .startingDailyAt(TimeOfDay.hourAndMinuteOfDay(2, 30))
                        .withIntervalInHours(24)).build();
                JobDetail jobDetail = 
                    JobBuilder.newJob(FlushReferenceDataCacheJob.class).withIdentity(key).build();
                schedulerService.getScheduler().scheduleJob(jobDetail, trigger);
            }   
            
        }
        catch (SchedulerException e)
        {
            // Only SchedulerException is caught here; it is logged and rethrown as a
            // RuntimeException.
            log.error("exception occurred ["+ e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }


}
