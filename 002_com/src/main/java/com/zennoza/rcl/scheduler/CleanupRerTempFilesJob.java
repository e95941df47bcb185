/*
 * Defines a Quartz job that asks the report service to remove RER temp files older than a
 * configurable age on all nodes. A static installer registers it once under key
 * cleanupRerTempFilesJob in group SYSTEM_TASKS. Unlike a daily schedule, it uses a cron trigger
 * that fires once an hour. The age limit is read from a system property at each firing and passed
 * straight to cleanupRerTempFilesOnAllNodes.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.ISchedulerService;

import java.util.Date;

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

public class CleanupRerTempFilesJob extends AbstractRclJob implements Job {
    private static final Log log = LogFactory.getLog (CleanupRerTempFilesJob.class);
    private static final String JOB_NAME = "cleanupRerTempFilesJob";

    public CleanupRerTempFilesJob () {
    }

    @Override
    public void executeJob (JobExecutionContext aContext) throws JobExecutionException {

    	// The default is 60 * 60 * 2 = 7200. A non-numeric property value makes Integer.parseInt
    	// throw NumberFormatException before the service is called.
    	int maxAgeForTempFiles = Integer.parseInt(System.getProperty("rcl.reportservice.cleanup.rer.tempFile.maxAgeForTempFile", Integer.toString(60 * 60 * 2)));
    	
        log.info ("telling reportService to cleanup RER temp files");
        IReportService reportService = super.getReportService ();
        reportService.cleanupRerTempFilesOnAllNodes (maxAgeForTempFiles);
    }

    public static void installAsScheduledJob () {
        try {
            ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext ().getBean ("schedulerService");
            Scheduler scheduler = schedulerService.getScheduler ();

            JobKey key = JobKey.jobKey (JOB_NAME, "SYSTEM_TASKS");
            // Repeat calls skip scheduling once the job exists, so an edited cron expression only
            // applies after the stored job is removed.
            if (scheduler.getJobDetail (key) == null) {
                log.debug ("scheduling job with RclScheduler");

                // fires every hour at minute 15, second 30
                String seconds = "30";
                String minutes = "15";
                String hour = "*";
                // Quartz cron requires "?" in either day-of-month or day-of-week when the other is
                // given, so day-of-month is left unspecified here.
                String dayOfMonth = "?";
                String month = "*";
                String dayOfWeek = "*";
                String year = "*";

                // The assembled expression is "30 15 * ? * * *". cronSchedule throws an unchecked
                // exception if it cannot parse this, and the SchedulerException handler does not
                // catch that. startAt(new Date()) makes the trigger eligible at once, so the first
                // run is the next hh:15:30.
                Trigger trigger = TriggerBuilder.newTrigger ()
                        						.withSchedule (CronScheduleBuilder.cronSchedule (seconds + " " + minutes + " " + hour + " " + dayOfMonth + " " + month + " " + dayOfWeek + " " + year))
                        						.withIdentity ("triggerForCleanupRerTempFilesJob")
                        						.startAt(new Date())
                        						.build ();
                JobDetail jobDetail = JobBuilder.newJob (CleanupRerTempFilesJob.class).withIdentity (key).build ();

                schedulerService.getScheduler ().scheduleJob (jobDetail, trigger);
            }
        } catch (SchedulerException se) {
            log.error ("exception occurred [" + se.getMessage () + "]", se);
            throw new RuntimeException (se);
        }
    }
}
