package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.security.RclSystemUserAuthentication;
import com.zennoza.rcl.service.IAdminService;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IRclMessageService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.ISchedulerService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Trigger;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base class for Quartz Jobs. Add other common services lookups.
 * Deal with transaction and security handling.
 */
@Configurable
public abstract class AbstractRclJob implements Job
{
	/**
	 * Subclasses implement executeJob; execute wraps it with a thread identity and finish-time
	 * tracking.
	 */
	private static final Log log = LogFactory.getLog(AbstractRclJob.class);
	
	protected IReportService getReportService()
	{
		return (IReportService)getBean("reportService");
	}

	protected IContentManagementService getContentManagementService()
	{
		return (IContentManagementService)getBean("contentManagementService");
	}

	protected IUserService getUserService()
	{
		return (IUserService)getBean("userService");
	}

	protected ISchedulerService getSchedulerService()
	{
		return (ISchedulerService)getBean("schedulerService");
	}

	protected IRclMessageService getMessageService()
	{
		return (IRclMessageService)getBean("rclMessageService");
	}
	
	protected IAdminService getAdminService()
	{
		return (IAdminService)getBean("rclAdminService");
	}
	
	/**
	 * Every getter resolves its bean from the application context at call time, by the given name.
	 */
	protected Object getBean(String aName)
	{
		return AbstractRclAppContext.getAppContext().getBean(aName);
	}
	
	
	/**
	 * Intended to be overidden by subclasses.
	 * 
	 * @param aContext
	 * @throws JobExecutionException
	 */
	public abstract void executeJob(JobExecutionContext aContext) throws JobExecutionException;
	
	
	
	/**
	 * Implementation of Job.execute, deals uniformly with transactions and security for
	 * all job actions.
	 * 
	 * Subclasses should implement executeJob instead.
	 */
	@Transactional(propagation=Propagation.SUPPORTS)
	public void execute(JobExecutionContext context) throws JobExecutionException
	{
		// With SUPPORTS propagation this joins a caller's transaction if one exists and otherwise
		// runs without one. Every exception, including JobExecutionException from executeJob, is
		// logged here and never reaches Quartz.
		try
		{
		    log.debug("Constructing session and security context for job (" + getClass().getName() + ")\n\n");
		    // Built from the system default locale and the JVM default time zone, since a job has
		    // no user session.
		    RclSessionContext sessionContext = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone.getDefault());
		    RclAuthentication systemAuth = createAuthenticationForCurrentJob(sessionContext);
		    // The identity is bound to the current thread. It must be in place before executeJob,
		    // and the finally block removes it so a pooled Quartz thread does not carry it into
		    // the next job.
		    systemAuth.installAsCurrentThreadIdentity();

			executeJob(context);
			
			// Reached only when executeJob returns normally, so a failed run leaves the last
			// finish time unchanged.
			recordFinishTimeForSystemJobs(context);
		}
		catch (Exception e)
		{
		    log.error("exception occurred during quartz job [" + e.getMessage() + "]", e);
		    // swallow the exception 
		}
		finally
		{
			// let's clear the security context here
			RclAuthentication.clearCurrentThreadIdentity();
		}
	}
	
	
	/**
	 * Create the authenticated object to run this job as. The default implementation is to just create the system user,
	 * but the method could be overridden in subclasses to provide specialized security. Don't forget to set the session
	 * context locale, timezone asap.
	 * 
	 * @param aSessionContext
	 * @return RclAuthentication
	 */
	protected RclAuthentication createAuthenticationForCurrentJob(RclSessionContext aSessionContext)
	{
		// Default identity is the system user; subclasses may override to run as someone else.
		return new RclSystemUserAuthentication(aSessionContext);
	}
	
	
	
	/**
	 * Only jobs in group SYSTEM_TASKS are tracked. The first finish creates a SystemJobExecution
	 * under the job name, and later finishes update it.
	 */
	private void recordFinishTimeForSystemJobs(JobExecutionContext context)
	{
		Trigger trigger = context.getTrigger();
		
		String jobGroupName = trigger.getJobKey().getGroup();
		// Must match the group string used by installAsScheduledJob, or the finish time is not
		// recorded.
		if (jobGroupName.equals("SYSTEM_TASKS"))
		{
			SystemJobExecution systemJobExecution = getSchedulerService().getSystemJobExecutionByJobName(context.getTrigger().getJobKey().getName());

			if (systemJobExecution == null)
			{
				systemJobExecution = new SystemJobExecution();
				systemJobExecution.setJobName(context.getTrigger().getJobKey().getName());
			}

			systemJobExecution.updateLastFinishedTime();

			getSchedulerService().saveSystemJobExecution(systemJobExecution);
		}
	}

}
