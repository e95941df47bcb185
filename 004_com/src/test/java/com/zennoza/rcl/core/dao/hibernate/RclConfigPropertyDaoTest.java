/*
 * Saves one plain and one encrypted config property in the mail family, reads them back by family
 * and by name, then deletes the encrypted one. Each step runs in its own transaction.
 */
package com.zennoza.rcl.core.dao.hibernate;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.zennoza.ftl.util.TaggedEncrypter;
import com.zennoza.rcl.core.RclConfigProperty;
import com.zennoza.rcl.core.dao.IRclConfigPropertyDao;

public class RclConfigPropertyDaoTest {

	@Test
	public void configPropertiesAreSavedFoundAndDeleted() {
		// The passphrase system property is set before any property is saved or read, so values
		// passed true as the last argument can be encrypted and read back.
		System.setProperty(TaggedEncrypter.PASSPHRASE_PROPERTY, "test passphrase");
		final IRclConfigPropertyDao propertyDao = (IRclConfigPropertyDao) getBean("rclConfigPropertyDao");

		inTransaction(aStatus -> {
			propertyDao.save(new RclConfigProperty("rcl.mail.host", "mail.example.org", "mail", false));
			// Only this property passes true as the last argument. Its stored encrypted value is
			// checked below to differ from the plain value.
			propertyDao.save(new RclConfigProperty("rcl.mail.password", "s3cret", "mail", true));
			return null;
		});

		inTransaction(aStatus -> {
			assertEquals(2, propertyDao.selectPropertiesForFamily("mail").size());
			RclConfigProperty password = propertyDao.selectByNameAndFamily("rcl.mail.password", "mail");
			// getValue gives the plain text back while getEncryptedValue holds a different stored
			// form.
			assertEquals("s3cret", password.getValue());
			assertNotEquals("s3cret", password.getEncryptedValue());
			propertyDao.delete(password.getId());
			return null;
		});

		inTransaction(aStatus -> {
			assertNull(propertyDao.selectByNameAndFamily("rcl.mail.password", "mail"));
			// Only the host property is left in the family.
			assertEquals(1, propertyDao.selectPropertiesForFamily("mail").size());
			return null;
		});
	}
}
