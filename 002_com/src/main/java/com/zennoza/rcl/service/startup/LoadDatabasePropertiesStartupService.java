/*
 * Reads every row of the configuration property table through a DAO bean from the web application
 * context, copies the rows into a Properties object and hands it to
 * Util.loadAndReplicateProperties. If no rows come back, that call is skipped. It then prepares
 * the temp directory from RclEnvironment: it empties it when it exists and creates it otherwise.
 */
package com.zennoza.rcl.service.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclConfigProperty;
import com.zennoza.rcl.core.dao.IRclConfigPropertyDao;

import java.io.File;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.WebApplicationContext;

public class LoadDatabasePropertiesStartupService implements StartupService {
	private static final Log log = LogFactory
			.getLog(LoadDatabasePropertiesStartupService.class);

	public void initialize(StartupServiceContext aContext)
			throws StartupSvcFailedException {
		log.debug("loading properties from database.");

		// Load properties from the Rcl_CONFIG_PARAMTER table
		WebApplicationContext webContext = (WebApplicationContext) aContext
				.getParameters().get("applicationContext");

		// The DAO is looked up by bean name on each call, so a missing or differently named bean
		// fails startup here.
		IRclConfigPropertyDao propertyDao = (IRclConfigPropertyDao) webContext
				.getBean("rclConfigPropertyDao");
		List propertyList = propertyDao.selectAll();

		if (propertyList.size() == 0) {
			log.debug("No Properties were set in database...");
		} else {
			Properties databaseProperties = new Properties();

			for (int i = 0; i < propertyList.size(); i++) {
				RclConfigProperty rclProp = (RclConfigProperty) propertyList
						.get(i);
				// Properties.setProperty rejects a null name or value with NullPointerException,
				// and a later row with the same name overwrites an earlier one.
				databaseProperties.setProperty(rclProp.getName(), rclProp
						.getValue());
			}

			// The second argument is a label naming where the properties came from.
			Util.loadAndReplicateProperties(databaseProperties,
					"RCL_CONFIG_PARAMTER TABLE");
		}

		String tempDir = RclEnvironment.getTempDir();
		// Now get rid of any old temp files from the tempDirectory
		File tmpDirectory = new File(tempDir);
		if (tmpDirectory.exists()) {
			log
					.info("deleting contents of old temp directory ["
							+ tmpDirectory.getAbsolutePath() + "]");
			// listFiles returns only direct children, so nested files are reached only through
			// their parent directory.
			File[] tempFiles = tmpDirectory.listFiles();
			log.info("deleting [" + tempFiles.length
					+ "] old files from the tempDirectory...");
			for (int i = 0; i < tempFiles.length; i++) {
				// A directory that still holds files cannot be deleted, for example the "concat"
				// folder used by PdfConcatentationProcessor. Such entries, and files that are
				// locked, are marked for deletion when the JVM exits instead.
				if (!tempFiles[i].delete()) {
					tempFiles[i].deleteOnExit();
				}
			}
		} else {
			log.info("Creating temp directory [" + tempDir + "]");
			// mkdirs also creates any missing parent directories.
			tmpDirectory.mkdirs();
		}

	}

}
