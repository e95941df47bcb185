/*
 * Processes deferred audit events once a minute. installAsScheduledJob registers the job under
 * SYSTEM_TASKS with a trigger that repeats every minute forever, unless a job with that key is
 * already stored. Each firing looks up the audit service bean and asks it to process its deferred
 * events.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.admin.IAuditService;
import com.zennoza.rcl.service.ISchedulerService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class ProcessDeferredAuditEventsJob extends AbstractRclJob implements Job
{
    private static final Log log = LogFactory.getLog(ProcessDeferredAuditEventsJob.class);
    private static final String JOB_NAME = "processDeferredAuditEventsJob";
    private static final String TRIGGER_NAME =  "triggerForProcessDeferredAuditEventsJob" ;

    public ProcessDeferredAuditEventsJob()
    {
        super();
    }

    @Override
    public void executeJob(JobExecutionContext aContext) throws JobExecutionException
    {
        try
        {
            // Looked up on every run rather than held in a field, so each firing uses the bean the
            // context returns at that moment.
            IAuditService auditService = (IAuditService)RclAppContext.getAppContext().getBean("adfAuditService");
            auditService.processDeferredEvents();
        }
        catch (Exception e)
        {
           // Errors are only logged, so executeJob returns normally and the next minute's run
           // proceeds as scheduled.
           log.error(e);
        }
    }


    public static void installAsScheduledJob()
    {
        try
        {
            log.debug("scheduling job with RclScheduler");
            ISchedulerService schedulerService = 
                (ISchedulerService)AbstractRclAppContext.getAppContext().getBean("schedulerService");   
             Scheduler scheduler = schedulerService.getScheduler();
            JobKey key = JobKey.jobKey(JOB_NAME, "SYSTEM_TASKS");
            if(scheduler.getJobDetail(key) == null)
            {
                // No start time is set, so the trigger starts from when it is built, and with no
                // end it repeats every minute indefinitely.
                Trigger trigger = TriggerBuilder.newTrigger()
                                                .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever())
                                                .withIdentity(TRIGGER_NAME).build();
                JobDetail jobDetail = JobBuilder.newJob(ProcessDeferredAuditEventsJob.class).withIdentity(key).build();
                scheduler.scheduleJob(jobDetail, trigger);
            }
        }
        catch (Exception e)
        {
            // Unlike the other install methods, this catches every Exception before rethrowing it
            // unchecked.
            log.error("exception occurred ["+ e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

}
