/*
 * Saves an active announcement tied to one organization, together with a per-user copy for the
 * system user. It then finds both through the organization and user queries and deletes them. Ids
 * pass between transactions in an array, in the order announcement, organization.
 */
package com.zennoza.rcl.core.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.systemUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.core.announcement.UserAnnouncementMessage;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.dao.IOrganizationDao;

public class RclMessageDaoTest {

	@Test
	public void announcementsAndUserMessagesAreSavedFoundAndDeleted() {
		final IRclMessageDao messageDao = (IRclMessageDao) getBean("rclMessageDao");

		final Long[] ids = inTransaction(aStatus -> {
			// The organization is saved before the announcement that refers to it.
			Organization org = new Organization("newsroom");
			((IOrganizationDao) getBean("organizationDao")).save(org);
			AnnouncementMessage outage = new AnnouncementMessage("Outage", "Down on Sunday");
			outage.setActive(true);
			// Ties the announcement to the one organization saved above. The active-announcement
			// query then looks it up by that organization's id.
			outage.setOrginizationSet(new HashSet(Collections.singleton(org)));
			messageDao.save(outage);
			// The per-user message points back to the announcement, and that link is what
			// getParentAnnouncement returns later.
			messageDao.save(new UserAnnouncementMessage(outage, systemUser().getId()));
			return new Long[] { outage.getId(), org.getId() };
		});

		inTransaction(aStatus -> {
			// Only an active announcement of the organization is expected, which is why
			// setActive(true) was called.
			assertEquals(ids[0], ((AnnouncementMessage) messageDao.selectActiveOrginizationAnnouncements(ids[1]).get(0)).getId());
			UserAnnouncementMessage message = (UserAnnouncementMessage) messageDao.selectAllNewUserAnnouncements(systemUser().getId()).get(0);
			assertEquals("Outage", message.getParentAnnouncement().getSubject());
			// The user's messages are deleted before the announcement they point to.
			messageDao.deleteAllUserMessages(systemUser().getId());
			messageDao.delete(ids[0]);
			return null;
		});

		inTransaction(aStatus -> {
			assertTrue(messageDao.selectAllUserMessages(systemUser().getId()).isEmpty());
			assertNull(messageDao.selectAnnouncement(ids[0]));
			return null;
		});
	}
}
