package com.zennoza.rcl.customer;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;

/**
 *  Default folder strategy: each organization's resources are placed under
 *  "root/customers/&lt;organization&gt;", with public folders for the organization
 *  and a private folder per user.
 */
public class DefaultFolderOrganizationStrategy implements IFolderOrganizationStrategy
{

    public DefaultFolderOrganizationStrategy()
    { }

    /**
     * The logon "testUser" makes all four per-user paths collapse to "root".
     */
    public String getRootPublicContentFolderPath(IRclUser anRclUser)
    {
        // this is just for tests to keep things simpler...
        if("testUser".equals(anRclUser.getLogon()))
        {
            return "root";
        }

        // The organization name is used as given as a path segment, for example
        // "root/customers/acme/public/content".
        return "root/customers/" + anRclUser.getOrganization().getName() + "/public/content";
    }

    public String getRootPrivateContentFolderPath(IRclUser anRclUser)
    {
        // this is just for tests to keep things simpler...
        if("testUser".equals(anRclUser.getLogon()))
        {
            return "root";
        }

        // This resolves to "root/customers/<org>/users/<logon>", which is the same folder
        // getRootPrivateRerFolderPath returns for that user.
        return getAllUsersContentFolderPath(anRclUser.getOrganization()) + "/" + anRclUser.getLogon();
    }

    public String getRootPublicRerFolderPath(IRclUser anRclUser)
    {
        // this is just for tests to keep things simpler...
        if("testUser".equals(anRclUser.getLogon()))
        {
            return "root";
        }

        // The public execution folder is the parent of the public content folder.
        return "root/customers/" + anRclUser.getOrganization().getName() + "/public";
    }

    public String getRootPrivateRerFolderPath(IRclUser anRclUser)
    {
        // this is just for tests to keep things simpler...
        if("testUser".equals(anRclUser.getLogon()))
        {
            return "root";            
        }

        return "root/customers/" + anRclUser.getOrganization().getName() + "/users/" + anRclUser.getLogon();
    }

    public String getAllUsersContentFolderPath(Organization anOrganization)
    {
        // Both all-users paths are identical, so a user's private content and private executions
        // share one folder.
        return "root/customers/" + anOrganization.getName() + "/users";
    }

    public String getAllUsersRerFolderPath(Organization anOrganization)
    {
        return "root/customers/" + anOrganization.getName() + "/users";
    }

}
