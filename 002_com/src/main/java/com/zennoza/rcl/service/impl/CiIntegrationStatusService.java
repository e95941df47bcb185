/*
 * Records CI integration progress through a DAO. setStatus creates and saves a new status row for
 * a build and project, updateStatus loads an existing row by its id and changes it, and
 * checkStatus looks a row up by build id.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.ci.CiIntegrationStatus;
import com.zennoza.rcl.ci.CiIntegrationStatusEnum;
import com.zennoza.rcl.ci.dao.ICiIntegrationStatusDao;
import com.zennoza.rcl.service.ICiIntegrationStatusService;

/**
 * Ci Integration Status Service
 */
public class CiIntegrationStatusService implements ICiIntegrationStatusService {

	private ICiIntegrationStatusDao ciIntegrationStatusDao;
	
	/**
	 * @see com.zennoza.rcl.service.ICiIntegrationStatusService#updateStatus(Long, CiIntegrationStatusEnum, String)
	 * @effects see interface
	 */
	@Override
	public void updateStatus(Long aStatusId, CiIntegrationStatusEnum aProgressStatus, String aMessage) {
		// No null check follows, so if the DAO finds nothing for this id the next line throws
		// NullPointerException.
		CiIntegrationStatus status = ciIntegrationStatusDao.selectById(aStatusId);
		status.setProgressStatus(aProgressStatus);
		// The progress status is overwritten while the message is appended, so earlier messages
		// stay on the row.
		status.appendMessage(aMessage);

		ciIntegrationStatusDao.update(status);
	}

	
	@Override
	public CiIntegrationStatus setStatus(String aBuildId, String aProjectPath, CiIntegrationStatusEnum aProgressStatus, String aMessage) {
		CiIntegrationStatus status = new CiIntegrationStatus(aBuildId, aProjectPath, aProgressStatus, aMessage);
		ciIntegrationStatusDao.save(status);
		return status;
	}
	
	
	@Override
	public CiIntegrationStatus checkStatus(String aBuildId)	{
		return ciIntegrationStatusDao.selectByBuildId(aBuildId);
	}


	public ICiIntegrationStatusDao getCiIntegrationStatusDao() {
		return ciIntegrationStatusDao;
	}


	public void setCiIntegrationStatusDao(
			ICiIntegrationStatusDao aCiIntegrationStatusDao) {
		ciIntegrationStatusDao = aCiIntegrationStatusDao;
	}

	
	
	
	
}
