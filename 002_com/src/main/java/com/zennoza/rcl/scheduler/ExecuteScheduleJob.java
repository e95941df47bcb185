/*
 * Runs one stored schedule on behalf of its owner when a Quartz trigger fires it, and reports any
 * failure to the scheduler service. installAsUnscheduledJob registers a single durable job
 * definition with no trigger of its own, so triggers carrying rclUserId and scheduleId in their
 * data can point at it by name and group. executeJob reads those two ids and loads the user. It
 * then picks a Cognos instance from the default configuration and installs an authentication,
 * built from the schedule owner strategy's credentials, as the current thread identity. Finally it
 * asks the scheduler service to execute the schedule. Every failure ends with
 * addFailedScheduledJob, except Cognos errors carrying a wait-retry code, which repeat the whole
 * sequence a limited number of times.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.results.UserResult;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;

/**
 *
 * Triggers the execution of a schedule at a particular point in time
 *
 */
public class ExecuteScheduleJob extends AbstractRclJob implements Job
{
    private static final Log log = 
        LogFactory.getLog(ExecuteScheduleJob.class);
    
    /**
     * Public so that code outside this class can build the same job key together with the
     * EXECUTE_REPORTS group.
     */
    public static final String JOB_NAME = "executeScheduleJob";
    
    public ExecuteScheduleJob()
    {
        super();
    }

    @Override
    public void executeJob(JobExecutionContext aContext)
            throws JobExecutionException
    {
        // Declared outside the loop so the catch blocks can put them in log messages; they stay
        // null if the failure comes before they are read, and ObjectUtils.toString shows null as
        // an empty string.
        Long rclUserId = null;
        Long scheduleId = null;
        boolean success = false;
        // Counts retries, not attempts: with a retry limit of 2, the first two wait-retry failures
        // raise it to 1 and 2, then the third failure finds 2 < 2 false and is recorded, so at
        // most three attempts run.
        int numberOfTries = 0;
        // The loop ends on success or on one of the break statements; a retryable Cognos error
        // falls through to the next pass, which goes straight back to re-reading the job data and
        // repeating every step.
        while (!success)
        {
            try
            {
                // The merged map combines the job detail's data with the firing trigger's data,
                // trigger values winning, which lets one durable job serve many schedules; a value
                // that is not a Long fails the cast and lands in the generic catch.
                rclUserId = 
                    (Long)aContext.getMergedJobDataMap().get("rclUserId");
                
                scheduleId = 
                    (Long)aContext.getMergedJobDataMap().get("scheduleId");
                
                // retrieve the user, the service should fail if the user doesn't exist
                UserResult userResult = getUserService().getUser(rclUserId);
                if (!userResult.failed())
                {
                    IRclUser onBehalfOfUser = userResult.getUser();
                    ICognosConfigurationService cognosConfigService = 
                        (ICognosConfigurationService)AbstractRclAppContext.getAppContext().getBean(
                                                                                                "cognosConfigurationService");
                    ICognosRoutingDecision routingDecision = 
                        cognosConfigService.getDefaultConfiguration()
                                           .chooseCognosInstance();
                    CrnSettings crnSettings = 
                        routingDecision.getCrnSettings();
                    log.info("scheduled job logging in on behalf of [" + 
                             onBehalfOfUser.getLogon() + "], crnSettings [" + 
                             crnSettings + "]");
                    RclSessionContext sessionContext = null;
                    RclAuthentication rclAuthentication = 
                        RclAuthentication.createInstance(crnSettings, getSchedulerService()
                                                         .getScheduleOwnerStrat()
                                                         .getScheduleExecutionCredentials(onBehalfOfUser),
                                                         sessionContext, 
                                                         false);
                    // Must come before executeSchedule so that the schedule's work runs under this
                    // user's identity on the current worker thread.
                    rclAuthentication.installAsCurrentThreadIdentity();
                    
                    getSchedulerService().executeSchedule(scheduleId);
                    success = true;
                }
                else
                {
                    getSchedulerService().addFailedScheduledJob(scheduleId, 
                                                                "Could not retrieve user [id:" + 
                                                                            rclUserId + "]");
                    log.error("Could not retrieve user [id:" + rclUserId + 
                             "]");
                    // The failure has already been logged and recorded for the schedule above, so
                    // the loop ends here without passing through the generic handler below.
                    break;
                } 
            }
            catch (CognosWrappedException e)
            {
                // Retries only while fewer retries than the configured limit have run and the
                // error code is on the wait-retry list; otherwise the error is logged and recorded
                // as a failed run.
                if (numberOfTries < RclEnvironment.getRerWaitNumberOfRetries() && 
                    e.containsWaitRetryErrorCode())
                {
                    ++numberOfTries;
                    log.debug("Exception is on the retry list, this is retry [" + 
                              numberOfTries + "]");
                }
                else
                {
                    log.error("Failure executing schedule [" + 
                              ObjectUtils.toString(scheduleId) + "] user id [" + 
                              ObjectUtils.toString(rclUserId) + "]", 
                              e);
                    getSchedulerService().addFailedScheduledJob(scheduleId, 
                                                                        e.getMessage());
                    break;
                }
            }
            catch (Exception e)
            {
                // Any other exception, including a failed bean lookup or a bad cast, is logged,
                // recorded against the schedule with its message, and ends the loop without
                // retrying.
                log.error("Failure executing schedule [" + 
                          ObjectUtils.toString(scheduleId) + "] user id [" + 
                          ObjectUtils.toString(rclUserId) + "]", 
                          e);
                getSchedulerService().addFailedScheduledJob(scheduleId, 
                                                                    e.getMessage());
                break;
            }
        }
    }
    
   /**
     * Adds the job to the scheduler. This job is never started by itself, it
     * will only be started as a result of trigging a schedule.
     * 
     * In order to support being able to retrieve this job based on the
     * group name/job name we make it durable.
     * @param aScheduler The scheduler in which to install the job
     */
    public static void installAsUnscheduledJob(Scheduler aScheduler)
    {
        try
        {
            log.debug("adding job with RclScheduler");
            // storeDurably keeps the job stored though no trigger references it, and addJob with
            // replace set to true overwrites any definition already under this key, so repeated
            // installs do not fail.
            JobDetail jobDetail = JobBuilder.newJob(ExecuteScheduleJob.class).withIdentity(JOB_NAME, 
                                                                                      "EXECUTE_REPORTS").storeDurably().build();
            aScheduler.addJob(jobDetail, true);
        }
        catch (SchedulerException e)
        {
            log.error("exception occurred ["+ e.getMessage() + "]", e);
            // Wrapped unchecked, so callers need not declare SchedulerException.
            throw new RuntimeException(e);
        }
    }

}
