package com.zennoza.rcl.customer;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;

/**
 *  Determines the folder paths used to keep each customer's and each user's
 *  resources separate from one another.
 */
public interface IFolderOrganizationStrategy
{

    /**
     * The spring bean name.  This is used to allow customers to provide overriding strategies
     * to the DefaultFolderOrganizationStrategy. 
     */
    public static final String BEAN_NAME = "customerStrategy";


    /**
     * Get the absolute path used to segregate public content for this customer
     */
    public String getRootPublicContentFolderPath(IRclUser anRclUser);

    /**
     * Get the absolute path used to segregate private content for this user
     */
    public String getRootPrivateContentFolderPath(IRclUser anRclUser);
    
    /**
     * Get the absolute path used to segregate public executions and results for this customer
     */
    public String getRootPublicRerFolderPath(IRclUser anRclUser);
    
    /**
     * Get the absolute path used to segregate private executions and results for this user
     */
    public String getRootPrivateRerFolderPath(IRclUser anRclUser);

    
    
    /**
     * @return the absolute path containing a set of private folders for all user
     * within a customer
     */
    public String getAllUsersContentFolderPath(Organization anOrganization);

    /**
     * @return the absolute path containing a set of private folders for all 
     * users within a customer
     */
    public String getAllUsersRerFolderPath(Organization anOrganization);
    
}
