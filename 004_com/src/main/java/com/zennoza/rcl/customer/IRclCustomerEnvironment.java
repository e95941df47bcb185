package com.zennoza.rcl.customer;

import com.zennoza.ftl.util.EmailServerConfiguration;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.util.ILinkBuilderFactory;

/**
 * Used instead of RclEnvironment when values/behavior can not simply
 * be determined by looking at a static property, and rather some extensible
 * logic needs to be employed.
 */
public interface IRclCustomerEnvironment
{
    /**
     * The spring bean name
     */
    public static final String BEAN_NAME = "rclCustomerEnvironment";

    /**
     * Get the organization for this user.  Customer's are expected to determine
     * how to store a user and what organization that user belongs to
     */
    public Organization getOrganizationForNewUser(IRclUser aNewUser);

    /**
     * Connection settings for the system-wide mail server.
     */
    public EmailServerConfiguration getSystemEmailConfig();

    /**
     * Called after a successful login with the authentication object
     * provided by the host system.
     */
    public void processSuccessfulLogin(Object aAuthenticationObect);

    /**
     * Get a *new* RclSessionContext object for this user who is requesting it. 
     */
    public RclSessionContext getDefaultSessionContext();

    /**
     * Depending on the user, a different page/action is used when the user
     * comes into the system. 
     */
    public String getInitialDisplayAction(IRclUser anUser);

	/**
	 * The url to which the user is sent when system errors occur
	 */
	public String getErrorPageUrl();

    /**
     * Rebuilds credentials from their string form. The default implementation returns null for
     * null input.
     */
    public CrnCredentials createCrnCredentialsFromString(String aCredentialsString);

    /**
     * Used by rre cartridges if they have classes which are designed to be dynamically loaded 
     */
    public ClassLoader getClassLoaderForDynamicClasses();
    
    /**
     * Set the classloader that will be used to load dynamic classes for the customer.
     */
    public void setClassLoaderForDynamicClasses(ClassLoader aClassLoaderForDynamicClasses);

    /**
     * Return the default custom prompt definition used when no other custom prompt definition is available.
     */
    public CustomPrompt getDefaultCustomPrompt(Report aReport);
    
    /**
     * Makes sure the execution request produces at least one output. Implementations may change
     * the request's output preferences in place.
     */
    public void ensureMinimalRei(ReportExecutionRequest aRer);

    /**
     * @return the path relative to the root of the jar on which the RclConfigurator
     * do its work.
     */
    public ContentStorePath[] getCrnPackageXpaths(IRclUser aUser);

    /**
     * @return the default path from getCrnPackageXpaths() collection that 
     * is used.  
     */
    public String getDefaultCrnPackageXpath(IRclUser aUser);
    
    /**
     * @return Provide a HTML anchor href linkage to a saved output
     */
    public String getLinkToSavedOutput(ReportOutput anReportOutput);

    /**
     * The default implementation returns whatever factory was set, which is null if none has been
     * set.
     */
    public ILinkBuilderFactory getLinkBuilderFactory();
    
    /**
     * Map a url path to an alias so that rcl services don't need to know the 'raw' path
     * @return the url path associated to aRel, null if no mapping exists
     */
    public String getUrlPathForRel(String aRel);
    
}
