/*
 * Defines a Quartz job that asks the contentManagementService bean to run
 * createTomorrowsCognosTempFolders, unless a system property disables it. A static installer
 * registers the job once, under a key named after the class in group SYSTEM_TASKS, with a trigger
 * that fires daily at 22:00. The disable flag is checked at each firing, so the job stays
 * scheduled and only logs while disabled.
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

/**
 * No constructor is declared, so the implicit public no-argument one is what instances are created
 * with.
 */
public class EagerlyCreateFutureCognosTempFoldersJob extends AbstractRclJob implements Job
{
    private static final Log log = LogFactory.getLog (EagerlyCreateFutureCognosTempFoldersJob.class);
    private static final String DISABLED_PROPERTY_NAME = "rcl.job.system.EagerlyCreateFutureCognosTempFoldersJob.disabled";
    /**
     * JOB_NAME is computed at class initialisation and is not a compile-time constant.
     * TRIGGER_NAME reads it qualified by the class name, which still compiles if the two are
     * reordered. In that order it would see null and produce "triggerFor_null", so this order must
     * stay; as written the trigger is triggerFor_EagerlyCreateFutureCognosTempFoldersJob.
     */
    public static final String JOB_NAME = EagerlyCreateFutureCognosTempFoldersJob.class.getSimpleName();
    public static final String TRIGGER_NAME = "triggerFor_" + EagerlyCreateFutureCognosTempFoldersJob.JOB_NAME;

    @Override
    public void executeJob(JobExecutionContext aContext) throws JobExecutionException
    {

        // True only if the property is set to "true", in any case. An absent property or any other
        // value keeps the job active.
        boolean isDisabled = Boolean.getBoolean(DISABLED_PROPERTY_NAME);

        if (!isDisabled)
        {
            IContentManagementService contentManagementService = (IContentManagementService) AbstractRclAppContext.getAppContext().getBean("contentManagementService");
            contentManagementService.createTomorrowsCognosTempFolders();
        }
        else
        {
            log.info("eager creating of future Cognos temp folders is currently disabled by property [" + DISABLED_PROPERTY_NAME + "]");
        }
    }

    public static void installAsScheduledJob ()
    {
        try
        {
            ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext().getBean ("schedulerService");
            Scheduler scheduler = schedulerService.getScheduler ();
            JobKey key = JobKey.jobKey (JOB_NAME, "SYSTEM_TASKS");
            // Skips scheduling when the job is already stored, so the 22:00 time below applies
            // only to a fresh install.
            if (scheduler.getJobDetail (key) == null)
            {
                log.debug ("scheduling job [" + JOB_NAME + "] with RclScheduler");
                Trigger trigger = TriggerBuilder.newTrigger ()
                								.withSchedule (DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule ().startingDailyAt (TimeOfDay.hourAndMinuteOfDay (22, 0)).withIntervalInHours (24))
                								.withIdentity (TRIGGER_NAME)
                								.build ();
                JobDetail jobDetail = JobBuilder.newJob (EagerlyCreateFutureCognosTempFoldersJob.class).withIdentity (key).build ();

                // A SchedulerException from the lookup or from scheduling is logged and rethrown
                // to the caller as a RuntimeException.
                schedulerService.getScheduler ().scheduleJob (jobDetail, trigger);
            }
        }
        catch (SchedulerException se)
        {
            log.error ("exception occurred [" + se.getMessage () + "]", se);
            throw new RuntimeException (se);
        }
    }
}
