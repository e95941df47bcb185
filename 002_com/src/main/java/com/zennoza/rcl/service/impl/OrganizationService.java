/*
 * Passes organization listing, lookup by id and saves straight to an injected IOrganizationDao and
 * adds no logic of its own. The DAO must be set through setOrganizationDao before any call.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.dao.IOrganizationDao;
import com.zennoza.rcl.service.IOrganizationService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OrganizationService implements IOrganizationService {
	public static final Log log = LogFactory.getLog(OrganizationService.class);

	/**
	 * Package-private and set through the setter; each service method dereferences it.
	 */
	IOrganizationDao organizationDao; // passed via the IOC

	@Override
	public List getAllOrganizations() {
		return organizationDao.selectAll();
	}

	@Override
	public Organization getOrganizationById(Long anId) {
		return organizationDao.selectById(anId);
	}

	@Override
	public void saveOrganization(Organization aOrganization) {
		// saveOrUpdate covers both new and existing organizations.
		organizationDao.saveOrUpdate(aOrganization);
	}
	
	/**
	 * @return Returns the organizationDao.
	 */
	public IOrganizationDao getOrganizationDao() {
		return organizationDao;
	}

	/**
	 * @param anOrganizationDao
	 *            The organizationDao to set.
	 */
	public void setOrganizationDao(IOrganizationDao anOrganizationDao) {
		organizationDao = anOrganizationDao;
	}

}
