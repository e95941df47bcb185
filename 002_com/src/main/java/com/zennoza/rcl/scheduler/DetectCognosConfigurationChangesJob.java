/*
 * Defines a Quartz job that, once a minute, asks the cognosConfigurationService bean to test the
 * default configuration for status changes. It passes in the dispatcher and gateway auto-detect
 * flags from RclEnvironment. A static installer registers the job once, under a key named after
 * the class in group SYSTEM_TASKS. Failures during a run are logged and swallowed, while failures
 * during installation are rethrown unchecked.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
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
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

public class DetectCognosConfigurationChangesJob extends AbstractRclJob implements Job {
    private static final Log log = LogFactory.getLog (DetectCognosConfigurationChangesJob.class);

    /**
     * Both names come from getSimpleName: the job is DetectCognosConfigurationChangesJob and the
     * trigger is triggerForDetectCognosConfigurationChangesJob. Renaming the class changes both,
     * and the existence check then no longer finds a job stored under the old name.
     */
    private static final String JOB_NAME = DetectCognosConfigurationChangesJob.class.getSimpleName ();
    private static final String TRIGGER_NAME = "triggerFor" + DetectCognosConfigurationChangesJob.class.getSimpleName ();

    @Override
    public void executeJob (JobExecutionContext aContext) throws JobExecutionException {
        // Every exception is caught and only logged, so no JobExecutionException leaves this
        // method and the next minute's firing runs as usual. RclEnvironment's flags are queried at
        // every firing.
        try {
            ICognosConfigurationService cognosConfigurationService = (ICognosConfigurationService) RclAppContext.getAppContext().getBean("cognosConfigurationService");
    
    		cognosConfigurationService.testDefaultConfigurationForStatusChanges (true, RclEnvironment.isAutoDetectCognosDispatcherChanges(), RclEnvironment.isAutoDetectCognosGatewayChanges());
    	}
    	catch (Exception ex) {
    		log.error(ex);
    	}
    }

    public static void installAsScheduledJob () {
        try {
        	// This is logged before the existence check, so it appears even when the job is
        	// already scheduled and nothing is added.
        	log.debug ("scheduling job [" + JOB_NAME + "] with RclScheduler");
        	
            ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext().getBean ("schedulerService");
            Scheduler scheduler = schedulerService.getScheduler ();

            JobKey key = JobKey.jobKey (JOB_NAME, "SYSTEM_TASKS");
            if (scheduler.getJobDetail (key) == null) {
                // "0 0/1 * 1/1 * ? *" fires at second 0 of every minute. Day-of-week is "?"
                // because day-of-month is given.
                Trigger trigger = TriggerBuilder.newTrigger ().withIdentity (TRIGGER_NAME)
                								.withSchedule (CronScheduleBuilder.cronSchedule ("0 0/1 * 1/1 * ? *"))
                								.build ();
                JobDetail jobDetail = JobBuilder.newJob (DetectCognosConfigurationChangesJob.class).withIdentity (key).build ();

                scheduler.scheduleJob (jobDetail, trigger);
            }
        } catch (Exception se) {
            // Catching Exception also covers unchecked failures such as a cron parse error; all of
            // them are logged and rethrown wrapped in RuntimeException.
            log.error ("exception occurred [" + se.getMessage () + "]", se);
            throw new RuntimeException (se);
        }
    }
}
