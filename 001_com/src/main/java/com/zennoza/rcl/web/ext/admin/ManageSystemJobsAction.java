/*
 * Serves the admin screen for scheduled system jobs: it lists the cron triggers in the scheduler's
 * "DEFAULT" group, loads one trigger for editing, fires one or all jobs at once, and saves a new
 * schedule. executeAction picks the operation from the Struts mapping parameter. Each operation
 * reads its inputs from a ManageSystemJobsForm and writes the JSON or script reply into the
 * "clientJs" request attribute before forwarding to "clientJs". Any scheduler or service exception
 * becomes an error message rather than propagating. Runs and saves record an audit event whose
 * placeholders are filled by getJobAuditProperties.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.admin.AuditEvent;
import com.zennoza.rcl.scheduler.SystemJobExecution;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.Trigger;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.impl.triggers.CronTriggerImpl;
import org.springframework.context.MessageSource;

public class ManageSystemJobsAction extends AbstractExtAction {

    private static final Log log = LogFactory.getLog(ManageSystemJobsAction.class);

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        String param = aContext.getMapping().getParameter();
        if ( "fetch".equals(param) ) {                    
            return fetchSystemJobs(aContext);
        }
        else if ( "editSystemJob".equals( param ) ) {
            return editSystemJob(aContext);
        }
        else if ( "runSystemJob".equals( param ) ) {
            return runSystemJob(aContext);
        }
        else if ( "runAllSystemJobs".equals( param ) ) {
            return runAllSystemJobs(aContext);
        }
        else if ( "saveSystemJob".equals( param ) ) {
            return saveSystemJob(aContext);
        }
        // A mapping parameter other than the five handled above is a configuration error, so it
        // fails loudly instead of forwarding anywhere.
        throw new IllegalStateException("don't know how to handle param [" + param + "]");
    }

    
    private ActionForward fetchSystemJobs(IActionContext aContext) {
        ManageSystemJobsForm form = (ManageSystemJobsForm)aContext.getForm();
        try {

        	Scheduler scheduler = super.getSchedulerService().getScheduler();

        	GroupMatcher<TriggerKey> matcher = GroupMatcher.triggerGroupEquals("DEFAULT");
        	
        	Set<TriggerKey> keys = scheduler.getTriggerKeys(matcher);
        	
        	// Lambdas cannot throw the checked SchedulerException, so it is wrapped and later
        	// caught by the outer catch. Non-cron triggers are dropped here, which is what lets
        	// the form cast every list entry to CronTrigger.
        	List<Trigger> triggers = keys.stream()
        					.map((k) -> { try { return scheduler.getTrigger(k);}
        									catch (SchedulerException e1) { throw new RuntimeException(e1); }})
        					.filter((t) -> { return (t instanceof CronTrigger); })
        					.collect(Collectors.toList());
        	
            form.setAllSystemJobs(triggers);

            List systemJobExecutions = super.getSchedulerService().getAllSystemJobExecutions();
            // Keyed by job name, so if two executions share a name, the one later in the returned
            // list replaces the earlier one.
            Map<String,SystemJobExecution> jobNameToLastFinishedTime = new HashMap<String, SystemJobExecution>();
            for ( Object systemJobExecution : systemJobExecutions ) {
                SystemJobExecution actualSystemJobExecution = (SystemJobExecution) systemJobExecution;
                jobNameToLastFinishedTime.put( actualSystemJobExecution.getJobName(), actualSystemJobExecution );
            }

            form.setJobNameToLastFinishedTime( jobNameToLastFinishedTime );
        }
        catch (Exception e) {
            log.error("Error getting triggers: " + e.getMessage());
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage("Error getting triggers: " + e.getMessage()));
            return aContext.getMapping().findForward("clientJs");
        }
        // A positive limit means the grid is paging: that path sorts by the requested column and
        // slices the list. Otherwise every trigger is returned in set order.
        if (form.getLimit() > 0) {
            aContext.getRequest().setAttribute("clientJs", form.getPagedJsonSystemJobList());
        }
        else {
            aContext.getRequest().setAttribute("clientJs", form.getJsonSystemJobList());
        }
        return aContext.getMapping().findForward("clientJs");
    }
    
    private ActionForward editSystemJob(IActionContext aContext) {
        ManageSystemJobsForm form = (ManageSystemJobsForm)aContext.getForm();
        MessageSource source = getLocalizedStrings();
        form.setPageTitle(source.getMessage("admin.systemJobs.edit.title",
                new Object[] {}, getUserLocale().getJavaLocale()));
        form.setOperation("edit");
        try {
            // Quartz returns null for an unknown key, which fails with a NullPointerException at
            // the next lines. A non-cron trigger fails the cast. Both cases end in the catch block
            // below.
            CronTrigger trigger = (CronTrigger) super.getSchedulerService().getScheduler().getTrigger(TriggerKey.triggerKey(form.getTriggerName(), "DEFAULT"));
            form.setTrigger(trigger);
            form.parseCronExpression(trigger.getCronExpression());

            if ( trigger.getKey().getName().equals("triggerForCleanupOldIncidentsJob") ) {
                // The cleanup job also exposes its retention setting, read from the incident
                // service as a string, so a non-numeric value throws and ends in the catch.
                int daysOld = Integer.parseInt( super.getIncidentService().getIncidentCleanupPolicyDaysOld() );

                // Absolute value, so a stored "-14" is shown to the user as "14".
                daysOld = daysOld < 0 ? daysOld * -1 : daysOld;

                form.setDaysOld( Integer.toString( daysOld ) );
            }
        }
        catch (Exception e) {
            log.error("Failed to get trigger [" + form.getTriggerName() + "] for editing: " + e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage("Failed to get trigger [" + form.getTriggerName() + "] for editing: " + e));
            return aContext.getMapping().findForward("clientJs");
        }
        aContext.getRequest().setAttribute("clientJs", form.getJsonJob());
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward runSystemJob(IActionContext aContext) {
        ManageSystemJobsForm form = (ManageSystemJobsForm)aContext.getForm();
        try {
            Trigger trigger = super.getSchedulerService().getScheduler().getTrigger(TriggerKey.triggerKey(form.getTriggerName(), "DEFAULT"));

            // triggerJob starts the job immediately. rescheduleJob then stores the same fetched
            // trigger back under its own key, so the cron expression is unchanged.
            super.getSchedulerService().getScheduler().triggerJob(trigger.getJobKey());
            super.getSchedulerService().getScheduler().rescheduleJob(trigger.getKey(), trigger );

				getAuditService().createAuditEvent(
                    new AuditEvent(
                        RclConstants.AuditEventType.systemJobChange,
                        "System Job with trigger ${job.triggerName} " +
                        "was manually initiated by ${user}, current CRON expression is ${job.cronExpr}",
                        getJobAuditProperties( trigger )
                        )
                    );

            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        }
        catch (Exception e) {
            log.error("Failed to fire trigger [" + form.getTriggerName() + "] : " + e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage("Failed to fire trigger [" + form.getTriggerName() + "] : " + e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    private ActionForward runAllSystemJobs(IActionContext aContext) {
        try {
            Scheduler scheduler = super.getSchedulerService().getScheduler();
            
            GroupMatcher<TriggerKey> keyMatcher = GroupMatcher.groupEquals("DEFAULT");
            final Set<TriggerKey> triggerKeys = scheduler.getTriggerKeys(keyMatcher);

            // Triggers are fired one by one, without the cron filter used by fetch. If any trigger
            // fails, the loop stops in the catch, but the jobs fired before it have already run
            // and been audited.
            for ( TriggerKey triggerKey : triggerKeys ) {
                Trigger trigger = scheduler.getTrigger( triggerKey );
                scheduler.triggerJob(trigger.getJobKey());
                scheduler.rescheduleJob( triggerKey, trigger);

				// One audit event is written per trigger fired. The cron expression property falls
				// back to empty for non-cron triggers.
				getAuditService().createAuditEvent(
                        new AuditEvent(
                                        RclConstants.AuditEventType.systemJobManualExecute,
                                        "System Job with trigger ${job.triggerName} was manually initiated by ${user}, " +
                                        "current CRON expression is ${job.cronExpr}",
                                        getJobAuditProperties( trigger )
                                        ));
            }

            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        }
        catch (Exception e) {
            log.error("Failed to fire all triggers : " + e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage("Failed to fire all triggers : " + e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    private ActionForward saveSystemJob(IActionContext aContext) {
        ManageSystemJobsForm form = (ManageSystemJobsForm)aContext.getForm();
        try {
        	TriggerKey key = TriggerKey.triggerKey(form.getTriggerName(), "DEFAULT");
            // The cast assumes a Quartz cron trigger implementation, since only that type allows
            // setCronExpression.
            CronTriggerImpl trigger = (CronTriggerImpl) super.getSchedulerService().getScheduler().getTrigger(key);

            // The retention days are saved to the incident service before the new cron expression
            // is parsed. This update stays in place even if the expression below is rejected.
            if ( trigger.getKey().getName().equals("triggerForCleanupOldIncidentsJob") ) {
                log.info( "Changing cleanup incident policy's number of days to be considered old and marked for deletion" +
                        " to " + form.getDaysOld() );
                super.getIncidentService().setIncidentCleanupPolicyDaysOld( form.getDaysOld() );
            }
            
            // The seconds field is always "0", and the form supplies the other five fields. For
            // example, minute "0/5", hour "*", day "*", month "*" and weekday "?" give "0 0/5 * *
            // * ?". An invalid combination makes setCronExpression throw, which is caught below.
            trigger.setCronExpression("0 " + form.getMinute() + " " + form.getHour() + " " + form.getDay() + " " + form.getMonth() + " " + form.getWeekday());
            log.info("CronExpression set to [" + trigger.getCronExpression() + "] for Trigger [" + trigger.getKey().getName() + "] by user [" + aContext.getCurrentUser().getLogon() +"]");
            // Changing the trigger object alone does not affect the scheduler. rescheduleJob
            // replaces the stored trigger so the new expression takes effect.
            super.getSchedulerService().getScheduler().rescheduleJob(key, trigger);

				getAuditService().createAuditEvent(
                new AuditEvent(RclConstants.AuditEventType.systemJobChange,
				    RclConstants.AuditEventModifier.update,
				    "System Job with trigger named ${job.triggerName} was" +
                " changed by ${user}, " +
                "CRON expression is ${job.cronExpr}",
                getJobAuditProperties( trigger )
                )
            );
            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        }
        catch (Exception e) {
            log.error("Failed to save system job ", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage("Failed to save system job " + e.getMessage()));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    /**
     * The property names match the ${job.triggerName}, ${job.cronExpr} and ${user} placeholders in
     * the audit messages. The user is taken from the current thread's authentication, not from the
     * request context.
     */
    private IPropertySet getJobAuditProperties( Trigger aTrigger ) {
        return
            Util.newPropertySet().
                addProperty( "job.triggerName", aTrigger.getKey().getName() ).
                addProperty( "job.cronExpr",
                        aTrigger instanceof CronTrigger ?
                                ((CronTrigger)aTrigger).getCronExpression() : "" ).
                addProperty( "user", RclAuthentication.getCurrentThreadUsername() );
    }
}
