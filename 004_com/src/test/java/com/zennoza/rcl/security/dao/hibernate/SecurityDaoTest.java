/*
 * Saves an organization with a custom field and a property, a user in that organization with its
 * own property, and a capability under the root capability. It reads them back by logon, name and
 * path, deletes all three, and checks in a third transaction that each lookup now finds nothing.
 */
package com.zennoza.rcl.security.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.security.dao.IOrganizationDao;
import com.zennoza.rcl.security.dao.IRclCapabilityDao;
import com.zennoza.rcl.security.dao.IRclUserDao;

public class SecurityDaoTest {

	@Test
	public void usersOrganizationsAndCapabilitiesAreSavedFoundAndDeleted() {
		final IRclUserDao userDao = (IRclUserDao) getBean("userDao");
		final IOrganizationDao organizationDao = (IOrganizationDao) getBean("organizationDao");
		final IRclCapabilityDao capabilityDao = (IRclCapabilityDao) getBean("rclCapabilityDao");

		inTransaction(aStatus -> {
			Organization acme = new Organization("acme");
			acme.setCustomerDefined1("region-7");
			acme.addProperty("theme", "blue");
			organizationDao.save(acme);
			RclUser ann = new RclUser("ann", null);
			ann.setOrganization(acme);
			ann.addProperty("startPage", "reports");
			userDao.save(ann);
			// The new capability hangs under the root capability, which gives it the path
			// root/viewReports used below.
			capabilityDao.save(new RclCapability("viewReports", capabilityDao.getRootCapability()));
			return null;
		});

		inTransaction(aStatus -> {
			// The lookup's result is cast to RclUser to reach getPropertyValue and
			// getOrganization.
			RclUser ann = (RclUser) userDao.selectByUserLogon("ann");
			assertEquals("reports", ann.getPropertyValue("startPage"));
			assertEquals("blue", ann.getOrganization().getPropertyValue("theme"));
			assertEquals("region-7", organizationDao.selectByName("acme").getCustomerDefined1());
			assertEquals("viewReports", capabilityDao.selectByPath("root/viewReports").getSystemName());
			assertTrue(capabilityDao.systemNameExists("viewReports"));
			userDao.delete(ann.getId());
			// The organization is deleted after its user, which still referred to it.
			organizationDao.delete(ann.getOrganization().getId());
			capabilityDao.delete(capabilityDao.selectByPath("root/viewReports").getId());
			return null;
		});

		inTransaction(aStatus -> {
			assertNull(userDao.selectByUserLogon("ann"));
			assertNull(organizationDao.selectByName("acme"));
			assertFalse(capabilityDao.systemNameExists("viewReports"));
			return null;
		});
	}
}
