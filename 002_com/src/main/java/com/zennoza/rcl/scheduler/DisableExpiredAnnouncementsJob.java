/*
 * Defines the Quartz job together with a static installer. The installer registers it once, under
 * key disableExpiredAnnouncementsJob in group SYSTEM_TASKS, with a trigger that fires at 03:00.
 * Each run loads the expired announcements from the message service and, for each one, sets it
 * inactive and clears its expiration date. It then hands the whole list back to the message
 * service in a single updateAnnouncements call.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.service.ISchedulerService;

import java.util.List;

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
 * Disables expired announcements and logs their IDs.
 * This job runs once per day.
 */
public class DisableExpiredAnnouncementsJob extends AbstractRclJob implements Job
{

	private static final Log log = LogFactory.getLog(DisableExpiredAnnouncementsJob.class);
	private static final String JOB_NAME = "disableExpiredAnnouncementsJob";
	
	public DisableExpiredAnnouncementsJob () {}
	
	@SuppressWarnings("unchecked")
	@Override
	public void executeJob (JobExecutionContext aContext) throws JobExecutionException
	{
		// A null list would make size() throw. An empty list skips the loop, but
		// updateAnnouncements is still called with it.
		List<AnnouncementMessage> expiredAnnouncements = super.getMessageService().getExpiredAnnouncements();
		log.info("Expired announcements found: " + expiredAnnouncements.size());
		
		for (int i = 0; i < expiredAnnouncements.size(); i++)
		{
			AnnouncementMessage announcement = expiredAnnouncements.get(i);
			// The loop only changes the objects in the list, which are passed to the service
			// together afterwards.
			announcement.setActive(false);
			announcement.setExpirationDate(null);
			log.info("Disabling announcment: " + announcement.getId());
		}
		super.getMessageService().updateAnnouncements(expiredAnnouncements);
	}
	
	public static void installAsScheduledJob ()
	{
		try
		{
			ISchedulerService schedulerService = (ISchedulerService) AbstractRclAppContext.getAppContext().getBean("schedulerService");
			Scheduler scheduler = schedulerService.getScheduler();
			JobKey key = JobKey.jobKey(JOB_NAME, "SYSTEM_TASKS");

			// An existing job is left as it is, so changing the 03:00 time below has no effect on
			// a job already stored.
			if (scheduler.getJobDetail (key) == null)
			{
				log.debug ("scheduling job with RclScheduler");
				// The time of day is fixed in code rather than read from properties, and the
				// 24-hour interval gives one firing per day.
				Trigger trigger = TriggerBuilder.newTrigger ().withIdentity ("triggerForDisableExpiredAnnouncementsJob")
												.withSchedule (DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule ().startingDailyAt (TimeOfDay.hourAndMinuteOfDay (3, 0)).withIntervalInHours (24))
												.build ();
				JobDetail jobDetail = JobBuilder.newJob(DisableExpiredAnnouncementsJob.class).withIdentity(key).build();

				schedulerService.getScheduler ().scheduleJob(jobDetail, trigger);
			}
		}
		catch (SchedulerException se)
		{
			log.error ("exception occurred [" + se.getMessage () + "]", se);
			throw new RuntimeException (se);
		}
	}
}
