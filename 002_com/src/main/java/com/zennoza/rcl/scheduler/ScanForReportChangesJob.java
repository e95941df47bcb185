/*
 * Runs a scan for report changes as a Quartz job and registers that job with the application's
 * scheduler. installAsScheduledJob gets the scheduler service bean from the application context
 * and adds the job with a daily trigger, but only when no job with this name exists yet in the
 * SYSTEM_TASKS group. executeJob then asks the content management service to run the scan. Both
 * paths log any failure and rethrow it as an unchecked exception.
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

/**
 * This Job executes daily and scans the ContentStore for report changes.
 *
 */
public class ScanForReportChangesJob extends AbstractRclJob implements Job
{
    private static final Log log = LogFactory.getLog(ScanForReportChangesJob.class);
    /**
     * Together with the SYSTEM_TASKS group, this name forms the key used to tell whether the job
     * is already installed.
     */
    private static final String JOB_NAME="scanForReportChangesJob";
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.scheduler.AbstractRclJob#executeJob(org.quartz.JobExecutionContext)
     */
    public void executeJob(JobExecutionContext aContext) throws JobExecutionException
    {
        try
        {
            log.info("\n\n\n\t\t**** " +
                         "Scanning for Report changes in the ContentStore" +
                     "\n\n\n...");
            
            super.getContentManagementService().scanCognosForReportChanges();
        }
        catch (Exception e)
        {
        	log.error("exception occurred ["+e.getMessage()+"]", e);
            // Wrapping keeps the original exception as the cause, so the failure leaves executeJob
            // instead of ending at the log.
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
            // This check means a second call schedules nothing new once the job is stored.
            if(scheduler.getJobDetail(key) == null)
            {
                log.debug("scheduling job with RclScheduler");
            	// The trigger first fires at 02:10 and then repeats every 24 hours.
            	Trigger trigger = TriggerBuilder.newTrigger()
            		.withIdentity("triggerForScanForReportChangesJob")
	                .withSchedule(DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule()
	                		.startingDailyAt(TimeOfDay.hourAndMinuteOfDay(2, 10))
	                		.withIntervalInHours(24))
                    .build();
            	
            	JobDetail jobDetail = JobBuilder
    				.newJob(ScanForReportChangesJob.class)
    				.withIdentity(key)
    				.build();
                  	
            	schedulerService.getScheduler().scheduleJob(jobDetail, trigger);
            }
        }
        catch (SchedulerException e)
        {
        	log.error("exception occurred ["+e.getMessage()+"]", e);
           // Callers need no throws clause but still see the scheduler failure.
           throw new RuntimeException(e);
        }
    }
}
