/*
 * Declares access to the ReportServiceConfiguration, an initialize hook, and a mapping from a JMX
 * ObjectName to a property name.
 */
package com.zennoza.rcl.service;

import javax.management.ObjectName;

/**
 * Service for persisting properties/settings in the application
 *
 */
public interface IRclConfigurationService {
	public static final String BEAN_NAME = "rclConfigurationService";

	public ReportServiceConfiguration getReportServiceConfiguration();

	public void updateReportServiceConfiguration(ReportServiceConfiguration newConfig);

	public void initialize();

	public String getPropertyNameFromJmxName(ObjectName objectName);

}
