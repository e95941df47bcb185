/*
 * Saves a user, changes it in a second transaction, and checks in a third that its last-updated
 * time has moved past the value read before the change. The user is deleted at the end so the
 * logon can be used again.
 */
package com.zennoza.rcl.base.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;

public class AuditInterceptorTest {

	@Test
	public void anUpdateStampsTheLastUpdatedTime() throws Exception {
		final IRclUserDao userDao = (IRclUserDao) getBean("userDao");
		final Date[] before = new Date[1];
		inTransaction(aStatus -> {
			userDao.save(new RclUser("audited", null));
			return null;
		});
		// Waiting more than a second keeps the update's time clear of the save's time, even if
		// times are stored only to the second.
		Thread.sleep(1100);
		inTransaction(aStatus -> {
			RclUser user = (RclUser) userDao.selectByUserLogon("audited");
			// A user stored without a last-updated time is compared against the epoch, so any
			// stamp passes.
			before[0] = user.getLastUpdatedOn() == null ? new Date(0) : user.getLastUpdatedOn();
			// No save is called, so the test depends on this change reaching the database when the
			// transaction commits.
			user.setEmail("audited@localhost");
			return null;
		});
		inTransaction(aStatus -> {
			RclUser user = (RclUser) userDao.selectByUserLogon("audited");
			assertTrue(user.getLastUpdatedOn().after(before[0]));
			userDao.delete(user.getId());
			return null;
		});
	}
}
