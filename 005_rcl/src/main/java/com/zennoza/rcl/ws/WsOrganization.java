/*
 * Exposes organization listing, saving and lookup by id as a SOAP endpoint, handing each call
 * unchanged to the injected IOrganizationService and returning its answer.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.service.IOrganizationService;

import java.util.List;

import javax.jws.WebService;

@WebService(endpointInterface = "com.zennoza.rcl.ws.IWsOrganization", targetNamespace = "http://client.rcl.zennoza.com")
public class WsOrganization extends AbstractWebService implements IWsOrganization {

	/**
	 * Has no default and is assigned only through setOrganizationService, so every endpoint method
	 * throws NullPointerException until it is injected.
	 */
	private IOrganizationService organizationService;

	@Override
	public List<Organization> getAllOrganizations()
	{
		return organizationService.getAllOrganizations();
	}

	@Override
	public void saveOrganization(Organization aOrganization) 
	{
		organizationService.saveOrganization(aOrganization);
	}

	@Override
	public Organization getOrganizationById(Long anId) 
	{
		return organizationService.getOrganizationById(anId);
	}

	public IOrganizationService getOrganizationService() {
		return organizationService;
	}

	public void setOrganizationService(IOrganizationService aOrganizationService) {
		organizationService = aOrganizationService;
	}

}
