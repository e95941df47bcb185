package com.zennoza.rcl.service;

import com.zennoza.rcl.security.Organization;

import java.util.List;

/**
 * Service for managing organizations (customers)
 *
 */
public interface IOrganizationService {
	/**
	 * getAllOrganizations returns a raw List, so its elements need a cast to Organization.
	 */
	public static final String BEAN_NAME = "organizationService";

	/**
	 * @return List of all organization objects
	 */
	public List getAllOrganizations();

	/**
	 * Retrieves an organization based on its database table ID (primary key). The organization will be returned or null
	 * 
	 * @param organizationId
	 * @return organization
	 */
	public Organization getOrganizationById(Long organizationId);

	/**
	 * This is the method for inserting/updating Organization object.
	 * 
	 * @param organization
	 */
	public void saveOrganization(Organization organization);

}
