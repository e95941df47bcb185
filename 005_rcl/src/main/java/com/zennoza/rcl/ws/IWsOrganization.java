/*
 * SOAP contract for listing, fetching and saving organizations.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.security.Organization;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(name="IWsOrganization", targetNamespace="http://client.rcl.zennoza.com")
public interface IWsOrganization 
{
	public List<Organization> getAllOrganizations();
    
    /**
     * header=true sends the id in the SOAP header instead of the body.
     */
    public Organization getOrganizationById(@WebParam(name="anId", header=true) Long anOrganizationId);
    
    public void saveOrganization(@WebParam(name="anOrganization") Organization anOrganization);
}
