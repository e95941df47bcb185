/*
 * Saves a user session statistic, a request statistic with one characteristic, and two report
 * execution statistics for the same content node. It then checks how these are found, counted and
 * marked on shutdown, before deleting the session and request statistics. The values 4242, 900 and
 * "node-a" tie the saved rows to the queries in the second transaction, and a third transaction
 * checks that the deleted rows are gone.
 */
package com.zennoza.rcl.stats.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;

import com.zennoza.rcl.metadata.ReportExecutionStatistic;
import com.zennoza.rcl.metadata.dao.IReportExecutionStatisticDao;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.TransitionTimes;
import com.zennoza.rcl.stats.BrowserTypeEnum;
import com.zennoza.rcl.stats.RerCharacteristic;
import com.zennoza.rcl.stats.RerStatistic;
import com.zennoza.rcl.stats.UserSessionStatistic;
import com.zennoza.rcl.stats.UserSessionTerminationTypeEnum;
import com.zennoza.rcl.stats.dao.IRerStatisticDao;
import com.zennoza.rcl.stats.dao.IUserSessionStatisticDao;

public class StatsDaoTest {

	@Test
	public void sessionRequestAndExecutionStatisticsAreSavedFoundAndDeleted() {
		final IUserSessionStatisticDao sessionDao = (IUserSessionStatisticDao) getBean("userSessionStatisticDao");
		final IRerStatisticDao rerStatisticDao = (IRerStatisticDao) getBean("rerStatisticDao");
		final IReportExecutionStatisticDao executionDao = (IReportExecutionStatisticDao) getBean("reportExecutionStatisticDao");

		inTransaction(aStatus -> {
			// No browser type is passed in; the check below expects it to be derived from the
			// agent string given here.
			sessionDao.save(new UserSessionStatistic("s-1", "ann", 7L, new Date(), null, null, "Jakarta Commons-HttpClient/3.1", false, "127.0.0.1", "node-a", "en"));
			RerStatistic rerStatistic = new RerStatistic();
			rerStatistic.setRerId(4242L);
			rerStatistic.setRerStatus(ReportExecutionStatusEnum.FAILED);
			rerStatistic.setTransitionTimes(new TransitionTimes());
			// The characteristics go into a mutable ArrayList rather than the immutable singleton
			// set itself.
			rerStatistic.setCharacteristics(new ArrayList<>(Collections.singleton(new RerCharacteristic("rows", 1, 12L, "12", "twelve"))));
			rerStatisticDao.save(rerStatistic);
			executionDao.save(new ReportExecutionStatistic(7L, 900L, 4242L));
			// Two statistics for node 900 with different request ids, so both per-node counts
			// below come to 2.
			executionDao.save(new ReportExecutionStatistic(7L, 900L, 4243L));
			return null;
		});

		inTransaction(aStatus -> {
			UserSessionStatistic session = sessionDao.selectActiveBySessionIdAndServerName("s-1", "node-a");
			assertEquals(BrowserTypeEnum.HTTP_CLIENT, session.getBrowserType());
			// Returns 1 because the session saved above is the only active one on node-a.
			assertEquals(1, sessionDao.markAllActiveAsShutdown("node-a"));
			// Reloads the session from the database; otherwise the already loaded object could
			// still show its state from before markAllActiveAsShutdown.
			sessionDao.getHibernateSession().refresh(session);
			assertEquals(UserSessionTerminationTypeEnum.SERVER_SHUTDOWN, session.getTerminationType());
			RerStatistic rerStatistic = rerStatisticDao.selectByRerId(4242L);
			assertEquals(ReportExecutionStatusEnum.FAILED, rerStatistic.getRerStatus());
			assertEquals("twelve", rerStatistic.getCharacteristics().iterator().next().getDisplayValue());
			assertEquals(2, executionDao.selectCountByContentNodeId(900L));
			// One node id is passed, so the result has one entry, and that entry counts both
			// statistics for node 900.
			assertEquals(2, executionDao.selectExecutionCountsByNodeId(new Long[] { 900L })[0].getExecutionCount());
			sessionDao.delete(session.getId());
			rerStatisticDao.delete(4242L);
			return null;
		});

		inTransaction(aStatus -> {
			// The only session saved here was marked shut down and then deleted, so no active
			// session is left.
			assertTrue(sessionDao.selectActiveSessions().isEmpty());
			assertNull(rerStatisticDao.selectByRerId(4242L));
			return null;
		});
	}
}
