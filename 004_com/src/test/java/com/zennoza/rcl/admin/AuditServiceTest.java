/*
 * Queues an audit event while a user identity is installed on the thread, then clears that
 * identity before the queue is processed in a transaction. The saved event must still name the
 * user who queued it, so the user name has to be captured when the event is queued and not when it
 * is saved.
 */
package com.zennoza.rcl.admin;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertEquals;

import java.util.HashSet;

import org.junit.Test;
import org.springframework.security.core.GrantedAuthority;

import com.zennoza.rcl.admin.dao.IAuditEventDao;
import com.zennoza.rcl.security.RclAuthentication;

public class AuditServiceTest {

	@Test
	public void aDeferredEventIsSavedUnderTheUserWhoQueuedIt() {
		final IAuditService auditService = (IAuditService) getBean("adfAuditService");
		final IAuditEventDao auditEventDao = (IAuditEventDao) getBean("auditEventDao");
		// The authentication has empty authority and role sets; only the user name set next
		// matters here.
		RclAuthentication jsmith = new RclAuthentication(new HashSet<GrantedAuthority>(), new HashSet(), null, null, null);
		jsmith.setUsername("jsmith");
		jsmith.installAsCurrentThreadIdentity();
		try {
			auditService.createDeferredAuditEvent(2, 2, "deferred by jsmith", null);
		}
		finally {
			// Clearing in finally keeps the identity from staying on the thread, so the processing
			// below runs without it.
			RclAuthentication.clearCurrentThreadIdentity();
		}

		// the background job drains the queue on a thread of its own
		inTransaction(aStatus -> {
			auditService.processDeferredEvents();
			return null;
		});

		inTransaction(aStatus -> {
			// Other events may already be stored, so the loop finds this one by its message.
			for (Object each : auditEventDao.selectAll()) {
				AuditEvent event = (AuditEvent) each;
				if ("deferred by jsmith".equals(event.getMessage())) {
					assertEquals("jsmith", event.getUserName());
					return null;
				}
			}
			// Reached only when no stored event carries the message.
			throw new AssertionError("the deferred event was not saved");
		});
	}
}
