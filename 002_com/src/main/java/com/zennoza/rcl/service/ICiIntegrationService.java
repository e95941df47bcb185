package com.zennoza.rcl.service;

import com.zennoza.rcl.ci.CiIntegrationStatus;

/**
 * Service for communication with the Continuous Integration (CI) Systems
 */
public interface ICiIntegrationService {
	/**
	 * Interface fields are implicitly public static final, and this compile-time constant is
	 * copied into each class that reads it, so changing it requires recompiling those classes.
	 */
	public static final String BEAN_NAME = "ciIntegrationService";

	/**
	 * 
	 * @param jobName
	 *            the CI job name
	 * @param buildId
	 *            the jenkins build ID
	 * @param buildNumber
	 *            the jenkins build number
	 */
	public void executePreBuild(String jobName, String buildId, String buildNumber);

	/**
	 * Triggers the jenkins build and records the build's ID and Number
	 * @param jobName the name of the jenkins job to run
	 * @param buildId the jenkins build ID
	 * @param buildNumber the string form used to identify the build in the ui (optional)
	 */
	public void requestPreBuild(String jobName, String buildId, String buildNumber);

	/**
	 * Checks the status of the last build of the job
	 * 
	 * @param jobName
	 *            the CI job name
	 * @return the CI integration status of the job
	 */
	public CiIntegrationStatus checkStatus(String jobName);

}
