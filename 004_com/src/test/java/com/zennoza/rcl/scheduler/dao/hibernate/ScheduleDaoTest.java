/*
 * Saves a paused one-time schedule that targets the root content folder, plus a failed execution
 * record for it. The test then reads both back through several queries and deletes the schedule.
 * Each phase runs in its own inTransaction call, and the schedule id returned by the first phase
 * is the key for the rest.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.english;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.systemUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.scheduler.OnceScheduleDetails;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleExecution;
import com.zennoza.rcl.scheduler.ScheduleExecutionStatusEnum;
import com.zennoza.rcl.scheduler.ScheduleStatusEnum;
import com.zennoza.rcl.scheduler.dao.IScheduleDao;
import com.zennoza.rcl.scheduler.dao.IScheduleExecutionDao;

public class ScheduleDaoTest {

	@Test
	public void scheduleWithTargetsAndExecutionsIsSavedFoundAndDeleted() {
		final IScheduleDao scheduleDao = (IScheduleDao) getBean("scheduleDao");
		final IScheduleExecutionDao executionDao = (IScheduleExecutionDao) getBean("scheduleExecutionDao");

		final Long scheduleId = inTransaction(aStatus -> {
			ContentFolder root = ((IContentFolderDao) getBean("contentFolderDao")).selectById(ContentFolder.rootFolderId);
			// The session context is built with UTC, so the stored time zone id can be checked as
			// "UTC" on reload.
			Schedule schedule = new Schedule(systemUser(), new RclSessionContext(english(), TimeZone.getTimeZone("UTC")), "nightly", new OnceScheduleDetails(new Date()));
			schedule.setTargets(Collections.singleton(root));
			schedule.setScheduleStatus(ScheduleStatusEnum.PAUSED);
			scheduleDao.save(schedule);
			ScheduleExecution execution = new ScheduleExecution();
			// The execution refers to its schedule only by id, so the schedule is saved first to
			// give it one.
			execution.setScheduleId(schedule.getId());
			execution.setExecutionTime(new Date());
			execution.setStatus(ScheduleExecutionStatusEnum.FAILED);
			executionDao.save(execution);
			return schedule.getId();
		});

		inTransaction(aStatus -> {
			Schedule schedule = scheduleDao.selectById(scheduleId);
			assertEquals(ScheduleStatusEnum.PAUSED, schedule.getScheduleStatus());
			assertEquals("UTC", schedule.getSessionContext().getTimeZoneId());
			// Asks for the owner's schedules with the arguments 10 and 1, and expects this
			// schedule as the first entry of the returned data.
			assertEquals(scheduleId, scheduleDao.selectByOwnerIdPaged(systemUser().getId(), 10, 1).getData().get(0).getId());
			// Expects exactly one schedule to target the root folder, which holds only if no other
			// schedule in the database targets it.
			assertEquals(1, scheduleDao.selectByTargetId(ContentFolder.rootFolderId).size());
			assertEquals(ScheduleExecutionStatusEnum.FAILED, ((ScheduleExecution) executionDao.selectAllByScheduleId(scheduleId).get(0)).getStatus());
			return null;
		});

		inTransaction(aStatus -> {
			scheduleDao.delete(scheduleId);
			return null;
		});
		inTransaction(aStatus -> {
			assertNull(scheduleDao.selectById(scheduleId));
			// After the delete, no schedule targets the root folder any more, so deleting a
			// schedule also drops its target links.
			assertEquals(0, scheduleDao.selectByTargetId(ContentFolder.rootFolderId).size());
			return null;
		});
	}
}
