/*
 * SOAP contract for saving, deleting and fetching users; all four operations return a UserResult
 * wrapper.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.results.UserResult;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

/**
 *
 * Deals with users
 */
@WebService(targetNamespace="http://client.rcl.zennoza.com")
public interface IWsUser 
{
    public UserResult saveUser(@WebParam(name="aUser") RclUser aUser, @WebParam(name="organizationId") Long anOrganizationId);
    
    /**
     * Ids come as a generic List<Long>, not as the Long arrays other services here use.
     */
    public UserResult deleteUsers(@WebParam(name="aTargetIds") List<Long> aTargetIds);

    public UserResult getUserByUserid(@WebParam(name="userId") String aUserId);

    public UserResult getUserById(@WebParam(name="anId") Long aTargetId);

}
