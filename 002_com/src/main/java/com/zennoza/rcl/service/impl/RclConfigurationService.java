/*
 * Reads and applies the report service settings: four JMX-managed consumer pool sizes, two wait
 * thresholds, a streaming flag and a download chunk size. getReportServiceConfiguration reads the
 * pool sizes live from the MBeans named by the four object-name strings, and takes the other four
 * values from RclEnvironment rather than from the property store. updateReportServiceConfiguration
 * pushes the pool sizes to the MBeans and then persists all eight values through
 * configPropertyService under the reportService family. initialize builds a configuration from
 * stored properties, with system properties or environment defaults as fallbacks, and sends it
 * down the same update path. The object names, the connection and the property service are all
 * injected through setters, and the update path dereferences them, so they must be set before
 * initialize or update runs.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.service.IConfigPropertyService;
import com.zennoza.rcl.service.IRclConfigurationService;
import com.zennoza.rcl.service.ReportServiceConfiguration;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RclConfigurationService implements IRclConfigurationService {
	private static final Log log = LogFactory
			.getLog(RclConfigurationService.class);
	/**
	 * Property keys used to persist values in configPropertyService; the four pool-size keys are
	 * also read as JVM system properties during initialize.
	 */
	public static final String RS_PRE_EXECUTE_MAX_POOL_SIZE = "rcl.reportservice.preExecute.maxPoolSize";
	public static final String RS_EXECUTE_MAX_POOL_SIZE = "rcl.reportservice.execute.maxPoolSize";
	public static final String RS_DOWNLOAD_MAX_POOL_SIZE = "rcl.reportservice.download.maxPoolSize";
	public static final String RS_POST_EXECUTE_MAX_POOL_SIZE = "rcl.reportservice.postExecute.maxPoolSize";
	public static final String RER_PRIMARY_WAIT_THRESHOLD = "rcl.rer.primaryWaitThreshold";
	public static final String RER_SECONDARY_WAIT_THRESHOLD = "rcl.rer.secondaryWaitThreshold";
	public static final String RS_DOWNLOAD_USE_STREAMING = "rcl.reportservice.download.useStreaming";
	public static final String RS_DOWNLOAD_CHUNK_SIZE = "rcl.reportservice.download.chunkSize";
	/**
	 * MBean attribute read and written on each pool to get or change its size.
	 */
	private static final String JMX_ATTR_MAX_POOL_SIZE = "MaxConcurrentConsumers";
	/**
	 * Family name passed with every stored property, both on read and on write.
	 */
	public static final String REPORT_SERVICE_PROPERTY_FAMILY = "reportService";
	private IConfigPropertyService configPropertyService;

	/**
	 * JMX object name of the pool to reset.
	 */
	private String preExecuteName;
	/**
	 * Like preExecuteName, each of these must be a valid ObjectName string;
	 * getPropertyNameFromJmxName compares it against canonical names, so it only matches if it is
	 * already written in canonical form.
	 */
	private String executeName;
	private String downloadName;
	private String postExecuteName;

	/**
	 * The jmx server connection or null if none is available.
	 */
	private MBeanServerConnection connection;

	/**
	 * Get the JMX object name of the pre-execute pool.
	 */
	public String getPreExecuteName() {
		return preExecuteName;
	}

	/**
	 * Set the JMX object name of the pre-execute pool.
	 */
	public void setPreExecuteName(String aPreExecuteName) {
		this.preExecuteName = aPreExecuteName;
	}

	/**
	 * Get the JMX object name of the execute pool.
	 */
	public String getExecuteName() {
		return executeName;
	}

	/**
	 * Set the JMX object name of the execute pool.
	 */
	public void setExecuteName(String aExecuteName) {
		this.executeName = aExecuteName;
	}

	/**
	 * Get the JMX object name of the download pool.
	 */
	public String getDownloadName() {
		return downloadName;
	}

	/**
	 * Set the JMX object name of the download pool.
	 */
	public void setDownloadName(String aDownloadName) {
		this.downloadName = aDownloadName;
	}

	/**
	 * Get the JMX object name of the post-execute pool.
	 */
	public String getPostExecuteName() {
		return postExecuteName;
	}

	/**
	 * Set the JMX object name of the post-execute pool.
	 */
	public void setPostExecuteName(String aPostExecuteName) {
		this.postExecuteName = aPostExecuteName;
	}

	/**
	 * Maps an MBean name back to its pool-size property key, or returns "" when no configured name
	 * matches; checks run in the order pre-execute, execute, post-execute, download, and the first
	 * equal name wins. Example: a configured "a:type=Pool,name=pre" never matches, because its
	 * canonical form sorts the keys to "a:name=pre,type=Pool".
	 */
	public String getPropertyNameFromJmxName(ObjectName aObjectName) {
		String propertyName = "";
		if (aObjectName.getCanonicalName().equals(getPreExecuteName())) {
			propertyName = RS_PRE_EXECUTE_MAX_POOL_SIZE;
		} else if (aObjectName.getCanonicalName().equals(getExecuteName())) {
			propertyName = RS_EXECUTE_MAX_POOL_SIZE;
		} else if (aObjectName.getCanonicalName().equals(getPostExecuteName())) {
			propertyName = RS_POST_EXECUTE_MAX_POOL_SIZE;
		} else if (aObjectName.getCanonicalName().equals(getDownloadName())) {
			propertyName = RS_DOWNLOAD_MAX_POOL_SIZE;
		}
		return propertyName;
	}

	public ReportServiceConfiguration getReportServiceConfiguration() {
		try {
			MBeanServerConnection jmxServerConnection = getJmxServerConnection();
			ReportServiceConfiguration config = new ReportServiceConfiguration();
			// Without a connection the four pool sizes are not set on the returned object, and
			// only the environment-derived values are filled in.
			if (jmxServerConnection != null) {
				// The attribute value is cast to Integer, so an MBean that reports another type
				// fails here with ClassCastException, which the catch below wraps.
				config.setPreExecutePoolSize((Integer) jmxServerConnection.getAttribute(new ObjectName(
						preExecuteName), JMX_ATTR_MAX_POOL_SIZE));
				config.setExecutePoolSize((Integer) jmxServerConnection.getAttribute(new ObjectName(executeName),
						JMX_ATTR_MAX_POOL_SIZE));
				config.setDownloadPoolSize((Integer) jmxServerConnection.getAttribute(new ObjectName(downloadName),
						JMX_ATTR_MAX_POOL_SIZE));
				config.setPostExecutePoolSize((Integer) jmxServerConnection.getAttribute(new ObjectName(postExecuteName),
						JMX_ATTR_MAX_POOL_SIZE));
			}
			config.setPrimaryWaitThreshold(RclEnvironment.getRerDefaultPrimaryWaitThreshold());
			config.setSecondaryWaitThreshold(RclEnvironment.getRerDefaultSecondaryWaitThreshold());
			config.setUseStreaming(RclEnvironment.getReportServiceShouldDownloadViaStreaming());
			config.setChunkSize(RclEnvironment.getReportServiceDownloadChunkSize());
			return config;
		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}

	}

	/**
	 * Applies the values in three stages: stop/resize/start each pool, set each size again
	 * directly, then persist all eight values. A failure aborts the remaining steps, but the steps
	 * already done are not rolled back.
	 */
	public void updateReportServiceConfiguration(ReportServiceConfiguration aConfig) {
		try {
			log.debug("saving report service configuration [" + aConfig + "]");
			// Pools are restarted one by one in the order pre-execute, execute, download,
			// post-execute, so only one pool is stopped at a time.
			resetJmxMaxPoolSize(getJmxServerConnection(), new ObjectName(preExecuteName), aConfig
					.getPreExecutePoolSize());
			resetJmxMaxPoolSize(getJmxServerConnection(), new ObjectName(executeName), aConfig.getExecutePoolSize());
			resetJmxMaxPoolSize(getJmxServerConnection(), new ObjectName(downloadName), aConfig.getDownloadPoolSize());
			resetJmxMaxPoolSize(getJmxServerConnection(), new ObjectName(postExecuteName), aConfig
					.getPostExecutePoolSize());
			// Writes the same attribute again through the connection field, this time without a
			// stop/start around it.
			connection.setAttribute(new ObjectName(preExecuteName), new Attribute(JMX_ATTR_MAX_POOL_SIZE, aConfig
					.getPreExecutePoolSize()));
			connection.setAttribute(new ObjectName(executeName), new Attribute(JMX_ATTR_MAX_POOL_SIZE, aConfig
					.getExecutePoolSize()));
			connection.setAttribute(new ObjectName(downloadName), new Attribute(JMX_ATTR_MAX_POOL_SIZE, aConfig
					.getDownloadPoolSize()));
			connection.setAttribute(new ObjectName(postExecuteName), new Attribute(JMX_ATTR_MAX_POOL_SIZE, aConfig
					.getPostExecutePoolSize()));
			// Values are stored as strings built by concatenation; for example, a pool size of 8
			// is stored as "8".
			configPropertyService.setPropertyValue(RS_PRE_EXECUTE_MAX_POOL_SIZE, "" + aConfig.getPreExecutePoolSize(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			configPropertyService.setPropertyValue(RS_EXECUTE_MAX_POOL_SIZE, "" + aConfig.getExecutePoolSize(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			configPropertyService.setPropertyValue(RS_DOWNLOAD_MAX_POOL_SIZE, "" + aConfig.getDownloadPoolSize(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			configPropertyService.setPropertyValue(RS_POST_EXECUTE_MAX_POOL_SIZE, "" + aConfig.getPostExecutePoolSize(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			configPropertyService.setPropertyValue(RER_PRIMARY_WAIT_THRESHOLD, "" + aConfig.getPrimaryWaitThreshold(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			configPropertyService.setPropertyValue(RER_SECONDARY_WAIT_THRESHOLD, "" + aConfig.getSecondaryWaitThreshold(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			// The boolean is stored as "true" or "false".
			configPropertyService.setPropertyValue(RS_DOWNLOAD_USE_STREAMING, "" + aConfig.isUseStreaming(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);
			configPropertyService.setPropertyValue(RS_DOWNLOAD_CHUNK_SIZE, "" + aConfig.getChunkSize(),
					REPORT_SERVICE_PROPERTY_FAMILY, false);

		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The pool is stopped while MaxConcurrentConsumers changes and started again after, even if
	 * setting throws. If stopping throws, the pool is not restarted.
	 */
	private void resetJmxMaxPoolSize(MBeanServerConnection aJmxServerConnection, ObjectName aJmxMdbPoolName,
			int aMaxPoolSize) throws Exception {
		log.info("resetting [" + aJmxMdbPoolName + "] to max size of [" + aMaxPoolSize + "]");
		// stop and start are invoked as no-argument operations, so both the parameter array and
		// the signature array are empty.
		aJmxServerConnection.invoke(aJmxMdbPoolName, "stop", new Object[0], new String[0]);
		try {
			aJmxServerConnection.setAttribute(aJmxMdbPoolName, new Attribute(JMX_ATTR_MAX_POOL_SIZE, aMaxPoolSize));
		} finally {
			aJmxServerConnection.invoke(aJmxMdbPoolName, "start", new Object[0], new String[0]);
		}
	}

	/**
	 * Loads the stored report service configuration, falling back to system
	 * properties and environment defaults, and applies it.
	 */
	public void initialize() {
		log.debug("initializing configuration");
		ReportServiceConfiguration config = new ReportServiceConfiguration();
		// Each pool size is resolved from the stored property first, then the JVM system property,
		// then a literal default. Example: with nothing stored and
		// -Drcl.reportservice.execute.maxPoolSize=12, the execute pool gets 12; with neither
		// present, it gets 8. The system property is evaluated eagerly, even when a stored value
		// exists.
		config.setPreExecutePoolSize(configPropertyService.getPropertyValue(RS_PRE_EXECUTE_MAX_POOL_SIZE,
				REPORT_SERVICE_PROPERTY_FAMILY, getIntSystemProperty(RS_PRE_EXECUTE_MAX_POOL_SIZE, 5)));
		config.setExecutePoolSize(configPropertyService.getPropertyValue(RS_EXECUTE_MAX_POOL_SIZE,
				REPORT_SERVICE_PROPERTY_FAMILY, getIntSystemProperty(RS_EXECUTE_MAX_POOL_SIZE, 8)));
		config.setDownloadPoolSize(configPropertyService.getPropertyValue(RS_DOWNLOAD_MAX_POOL_SIZE,
				REPORT_SERVICE_PROPERTY_FAMILY, getIntSystemProperty(RS_DOWNLOAD_MAX_POOL_SIZE, 5)));
		config.setPostExecutePoolSize(configPropertyService.getPropertyValue(RS_POST_EXECUTE_MAX_POOL_SIZE,
				REPORT_SERVICE_PROPERTY_FAMILY, getIntSystemProperty(RS_POST_EXECUTE_MAX_POOL_SIZE, 5)));
		// The non-pool values skip the system-property step and fall back straight to
		// RclEnvironment defaults.
		config.setPrimaryWaitThreshold(configPropertyService.getPropertyValue(RER_PRIMARY_WAIT_THRESHOLD,
				REPORT_SERVICE_PROPERTY_FAMILY, RclEnvironment.getRerDefaultPrimaryWaitThreshold()));
		config.setSecondaryWaitThreshold(configPropertyService.getPropertyValue(RER_SECONDARY_WAIT_THRESHOLD,
				REPORT_SERVICE_PROPERTY_FAMILY, RclEnvironment.getRerDefaultSecondaryWaitThreshold()));
		config.setUseStreaming(configPropertyService.getPropertyValue(RS_DOWNLOAD_USE_STREAMING,
				REPORT_SERVICE_PROPERTY_FAMILY, RclEnvironment.getReportServiceShouldDownloadViaStreaming()));
		config.setChunkSize(configPropertyService.getPropertyValue(RS_DOWNLOAD_CHUNK_SIZE,
				REPORT_SERVICE_PROPERTY_FAMILY, RclEnvironment.getReportServiceDownloadChunkSize()));
		// Applying through the update path also writes each resolved value back to the property
		// store, so fallbacks become stored values after the first run.
		updateReportServiceConfiguration(config);
	}

	/**
	 * Returns the system property parsed as an int. When the property is absent, the default is
	 * turned into a string and parsed back. A non-numeric value such as "abc" is logged and the
	 * default is returned.
	 */
	private int getIntSystemProperty(String aProperty, int aDefault) {
		try {
			return Integer.parseInt(System.getProperty(aProperty, Integer.toString(aDefault)));
		} catch (NumberFormatException e) {
			log.error(e.getMessage(), e);
			return aDefault;
		}
	}

	/**
	 * Set the jmx server connection or null if none is available.
	 */
	public void setJmxServerConnection(MBeanServerConnection aConnection) {
		this.connection = aConnection;
	}

	/**
	 * Get the jmx server connection or null if none is available.
	 */
	public MBeanServerConnection getJmxServerConnection() {
		return connection;
	}

	/**
	 * Commons-collections predicate that matches an ObjectName whose canonical name contains the
	 * given substring; the cast throws ClassCastException for any other object.
	 */
	static class CanonicalNamePredicate implements Predicate {

		private String match;

		public CanonicalNamePredicate(String aMatch) {
			match = aMatch;
		}

		public boolean evaluate(Object anObject) {
			ObjectName anObjectName = (ObjectName) anObject;
			// StringUtils.contains returns false rather than throwing when either argument is
			// null.
			return StringUtils.contains(anObjectName.getCanonicalName(), match);

		}

	}

	public IConfigPropertyService getConfigPropertyService() {
		return configPropertyService;
	}

	public void setConfigPropertyService(IConfigPropertyService aConfigPropertyService) {
		this.configPropertyService = aConfigPropertyService;
	}
}
