package com.zennoza.rcl.service;

import com.zennoza.rcl.ci.CiIntegrationStatus;
import com.zennoza.rcl.ci.CiIntegrationStatusEnum;

/**
 * Service for managing CiIntegrationStatus objects and setting their status
 *
 */
public interface ICiIntegrationStatusService {

	/**
	 * Updates the status of the CiIntegrationStatus with the given id
	 * @param id
	 * @param status 
	 * @param message could be null
	 */
	void updateStatus(Long id, CiIntegrationStatusEnum status, String message);

	/**
	 * Set the last build id for the job with the passed in name. This method also disables any previous tasks that are scheduled waiting for a build.
	 * @param jobName
	 * @param id
	 * @param status the status of the build (waiting in the case of a newly triggered build)
	 * @param message could be null
	 * @return the CiIntegrationStatus object just created (before updating it)
	 */
	CiIntegrationStatus setStatus(String jobName, String id, CiIntegrationStatusEnum status, String message);

	/**
	 * Get the CI integration status object for the passed in jobName.
	 * @param jobName
	 * @return the CiIntegrationStatus object. <b>Usually</b> we like to throw an exception if something like this can't be retrieved, but this call is
	 * likely to happen often and not always succeed.
	 */
	CiIntegrationStatus checkStatus(String jobName);

}
