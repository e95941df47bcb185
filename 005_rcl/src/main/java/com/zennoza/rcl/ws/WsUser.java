/*
 * Offers user lookup, save and delete as a SOAP web service, forwarding each call to the injected
 * user service. Saving also needs the organization service, which turns the organization id sent
 * by the caller into the organization object set on the user.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.IOrganizationService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.results.UserResult;

import java.util.List;

import javax.jws.WebService;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@WebService(endpointInterface = "com.zennoza.rcl.ws.IWsUser",
            targetNamespace = "http://ws-client.example")
public class WsUser extends AbstractWebService implements IWsUser {
    public static final Log log = LogFactory.getLog(WsUser.class);

    /**
     * Both services are injected through the setters below, and any call made before injection
     * fails with NullPointerException.
     */
    private IUserService userService;
    private IOrganizationService organizationService;


    /**
     * The organization is looked up by id and checked for null before the user is changed, so an
     * unknown id leaves aUser as it was and nothing is saved.
     */
    public UserResult saveUser(RclUser aUser, Long aOrganizationId) {
        Organization organization = organizationService.getOrganizationById(aOrganizationId);
        // Validate.notNull throws IllegalArgumentException when no organization matches the id.
        Validate.notNull(organization);
        aUser.setOrganization(organization);

        return userService.saveUser(aUser);
    }

    public UserResult deleteUsers(List<Long> aTargetIds) {
        // The list is copied into a Long array of the same size; an empty list gives an empty
        // array, while a null list throws NullPointerException.
        Long[] ids = new Long[aTargetIds.size()];
        ids = aTargetIds.toArray(ids);
        return userService.deleteUsers(ids);
    }

    /**
     * Looks the user up by its string userid, whereas getUserById passes the numeric id to the
     * other getUser overload.
     */
    public UserResult getUserByUserid(String aUserid) {
        return userService.getUser(aUserid);
    }

    public UserResult getUserById(Long anId) {
        return userService.getUser(anId);
    }

    public IUserService getUserService() {
        return userService;
    }

    public void setUserService(IUserService aUserService) {
        userService = aUserService;
    }
    
    public IOrganizationService getOrganizationService() {
        return organizationService;
    }

    public void setOrganizationService(IOrganizationService aOrganizationService) {
        organizationService = aOrganizationService;
    }
}
