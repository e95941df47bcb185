/*
 * Periodically flushes the report service's parameter value cache on a Quartz cron trigger whose
 * frequency comes from RclEnvironment in minutes. installAsScheduledJob registers the job in the
 * SYSTEM_TASKS group and does nothing if a job with that key is already stored, so an existing job
 * keeps its earlier trigger. executeJob runs on every firing and rethrows any failure unchecked.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.service.ISchedulerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.CronScheduleBuilder;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class FlushParamValueCacheJob extends AbstractRclJob implements Job
{
    
    private static final Log log = LogFactory.getLog(FlushParamValueCacheJob.class);
    private static final String JOB_NAME = "flushParamValueCacheJob";

    public FlushParamValueCacheJob()
    {
        super();
    }

    @Override
    public void executeJob(JobExecutionContext aContext) throws JobExecutionException
    {
        try
        {
            log.info("\n\n\n\t\t**** Initiating flush of ParamValueCache\n\n\n...");
            super.getReportService().flushParamValueCache();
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
            if (scheduler.getJobDetail(key) == null)
            {
                log.debug("scheduling job with RclScheduler");
                
                // read the scheduled job frequency in Minute and build cron expression for this job to run in that frequency.
                Integer value = 
                RclEnvironment.getParamValueCacheRefreshFrequencyInMinutes();
                String cronExp = "*/" + Integer.toString(value);
                
                
                String hrs = "*", days="*" ;
                // Branches are tested from the largest range down and use integer division: 50000
                // gives 50000/60/24 = 34 days, over 31, so the job runs at midnight on the 1st of
                // each month.
                if(value/60/24 > 31)
                {
                    cronExp = "0" ;
                    hrs = "0" ;
                    days = "1" ;
                }else if(value > 59 && value/60 <= 24 )
                {
                    // set cron minute to zero and hour expression to */<number_of_hours>
                    if(value/60 == 24)
                        hrs = "0" ;
                    else
                        hrs += "/"+Integer.toString(value/60) ;
                    cronExp = "0";
                }else if(value/60 > 24 && value/60/24 <= 31){
                    // set cron minute and hour will be at zero and day expression will */<number_of_days>
                    days += "/"+Integer.toString(value/60/24) ;
                    hrs = "0" ;
                    cronExp = "0" ;
                }
                
                // Fields are seconds, minutes, hours, day of month, month and day of week; day of
                // week is ? because day of month is set.
                String cronExpression = "0 "+cronExp +" "+hrs+" "+days+" * ?";
                
                
                // The trigger name has no group, so it goes in Quartz's default trigger group.
                Trigger trigger = TriggerBuilder.newTrigger().withIdentity("triggerForFlushParamValueCacheJob").withSchedule(CronScheduleBuilder.cronSchedule(cronExpression)).build();
                JobDetail jobDetail = 
                    JobBuilder.newJob(FlushParamValueCacheJob.class).withIdentity(key).build();
                schedulerService.getScheduler().scheduleJob(jobDetail, trigger);
            }   
            
        }
        catch (SchedulerException e)
        {
            log.error("exception occurred ["+ e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }


}
