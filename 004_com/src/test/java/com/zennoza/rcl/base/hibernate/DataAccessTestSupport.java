/*
 * Every bean lookup goes through getBean. On first use it points the database at a memory
 * location, loads the data-access context, installs it for the program, and fills the locale
 * cache. inTransaction runs a callback through the context's transaction template, and the locale
 * and user helpers rely on that setup having run.
 */
package com.zennoza.rcl.base.hibernate;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.dao.IRclLocaleDao;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.RclLocaleCache;

/**
 * Starts the data layer context once per run, as the program does, over a new in-memory Derby database.
 */
public final class DataAccessTestSupport {

	private static ClassPathXmlApplicationContext context;

	private DataAccessTestSupport() {
	}

	/**
	 * Synchronized so that callers racing on first use start the context only once.
	 */
	public static synchronized Object getBean(String aName) {
		if (context == null) {
			// This is set before the context loads so that the context's database settings can
			// read the memory location.
			System.setProperty("rcl.db.location", "memory:rcl-test");
			context = new ClassPathXmlApplicationContext("rcl-dataAccessContext.xml");
			RclAppContext.install(context);
			// inTransaction calls getBean again; since context is already assigned, that call only
			// looks up the template and does not start the setup a second time.
			inTransaction(aStatus -> {
				((RclLocaleCache) RclLocaleCache.getInstance()).initialize((IRclLocaleDao) context.getBean("rclLocaleDao"));
				return null;
			});
		}
		return context.getBean(aName);
	}

	public static <T> T inTransaction(TransactionCallback<T> aCallback) {
		return ((TransactionTemplate) getBean("rclTransactionTemplate")).execute(aCallback);
	}

	public static RclLocale english() {
		// Called only so that the setup, including the locale cache, has run before the default
		// locale is read.
		getBean("rclLocaleDao");
		return RclLocaleCache.getSystemDefaultLocale();
	}

	/** The seeded system user, loaded in the caller's transaction. */
	public static RclUser systemUser() {
		// The caller must already be inside a transaction, for example one opened through
		// inTransaction.
		return (RclUser) ((IRclUserDao) getBean("userDao")).selectByUserLogon("system");
	}
}
