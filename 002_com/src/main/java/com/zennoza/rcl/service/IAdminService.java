/*
 * Declares admin operations for switching monitoring on or off with a delivery target, running the
 * monitor function, and managing the config property service and the list of monitor function
 * contributors. BEAN_NAME is a constant bean name for this service.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.admin.IMonitorFunctionContributor;

import java.util.List;

public interface IAdminService {
	String BEAN_NAME = "rclAdminService";

	void updateMonitoringConfiguration(boolean aIsMonitorEnabled, String aMonitorFunctionDeliverTo);

	boolean isMonitorServiceEnabled();

	String getMonitorFunctionDeliverTo();

	void performMonitorFunction();

	IConfigPropertyService getConfigPropertyService();

	void setConfigPropertyService(IConfigPropertyService aConfigPropertyService);

	void addMonitorFunctionContributor(IMonitorFunctionContributor aMonitorFunctionContributor);

	void setMonitorFunctionContributors(List aList);

	List getMonitorFunctionContributors();
}
