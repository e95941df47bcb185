/*
 * Supplies the stock customer-level answers the rest of the system asks for: the organization of a
 * new user, email server settings, a new session context, entry and error page paths, content
 * store package paths, a classloader for dynamically loaded classes, a default custom prompt,
 * default outputs for a report execution request and HTML links to saved output. Most values come
 * straight from RclEnvironment's static getters or are fixed strings. The only mutable state is
 * the dynamic-class classloader, the link builder factory and the rel-to-URL-path map, each filled
 * through setters and read back by the matching getters.
 */
package com.zennoza.rcl.customer;

import com.zennoza.ftl.util.EmailServerConfiguration;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.OutputPreferenceSet;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.dao.ICustomPromptDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.util.ILinkBuilderFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation.
 * 
 */
public class DefaultRclCustomerEnvironment implements IRclCustomerEnvironment
{
    private static final Log log = LogFactory.getLog(DefaultRclCustomerEnvironment.class);
    private ClassLoader classLoaderForDynamicClasses;
    /**
     * Maps a rel alias to a URL path; as a HashMap, a repeated rel replaces the earlier path and
     * an unknown rel reads as null.
     */
    private Map<String, String> relToUrlPathMap = new HashMap<String, String>();
    private ILinkBuilderFactory linkBuilderFactory;

    /**
     * Get the organization for this user.  Customer's are expected to determine
     * how to store a user and what organization that user belongs to
     */
    public Organization getOrganizationForNewUser(IRclUser aNewUser)
    {
        // Every user is put in the same fixed organization, whatever the argument.
        return new Organization("ExampleCustomer");
    }

    public EmailServerConfiguration getSystemEmailConfig()
    {
        // Host, user name and password come from RclEnvironment's static settings, and the port is
        // set separately afterwards.
        EmailServerConfiguration toReturn = new EmailServerConfiguration(RclEnvironment.getRclEmailHost(), 
                                                                         RclEnvironment.getRclEmailUserName(), 
                                                                         RclEnvironment.getRclEmailPassword(), 
                                                                         true);
        toReturn.setPort(RclEnvironment.getRclEmailPort());
        return toReturn;
    }

    /**
     * Do anything you wish here
     */
    public void processSuccessfulLogin(Object anAuthenticationObect)
    {
        log.debug("processing successful login...");
    }


    /**
     * Get a *new* RclSessionContext object for this user who is requesting it. 
     */
    public RclSessionContext getDefaultSessionContext()
    {
        RclSessionContext toReturn = new RclSessionContext();
        toReturn.setRclLocale(RclLocaleCache.getSystemDefaultLocale());
        // Uses the JVM's default time zone; a new context object is built on each call, so a
        // caller may change it without affecting others.
        toReturn.setTimeZone(TimeZone.getDefault());
        return toReturn;
    }

    public String getInitialDisplayAction(IRclUser anUser)
    {
        return "/secure/actions/ext/frameSet.do";
    }

	public String getErrorPageUrl()
	{
		return "/secure/actions/error.do";
	}

    public CrnCredentials createCrnCredentialsFromString(String aCredentialsString)
    {
        // A null credentials string gives null rather than an exception.
        return aCredentialsString != null ? DefaultCrnCredentials.createFromCredentialsString(aCredentialsString) : null;
    }

    public String getDefaultCrnPackageXpath(IRclUser aUser)
    {
        // Takes the first configured package path, so an empty array from RclEnvironment throws
        // ArrayIndexOutOfBoundsException.
        return getCrnPackageXpaths(aUser)[0].getValue();
    }

    public ContentStorePath[] getCrnPackageXpaths(IRclUser aUser)
    {
        return RclEnvironment.getCrnPackageXpaths();
    }

    /**
     * {@inheritDoc}
     */
    public ClassLoader getClassLoaderForDynamicClasses()
    {
        // Until a classloader is set, each call logs a warning and falls back to the calling
        // thread's context classloader, which may differ from thread to thread.
        if(classLoaderForDynamicClasses == null)
        {
            log.warn("classLoaderForDynamicClasses is null, returning thread context classloader");
            return Thread.currentThread().getContextClassLoader();
        }
        return classLoaderForDynamicClasses;
    }

    /**
     * {@inheritDoc}
     */
    public void setClassLoaderForDynamicClasses(ClassLoader aClassLoaderForDynamicClasses)
    {
        log.info("setting classloader for dynamic classes to [" + aClassLoaderForDynamicClasses + "]");
        this.classLoaderForDynamicClasses = aClassLoaderForDynamicClasses;
    }

    /**
     * Return the default custom prompt definition used when no other custom prompt definition is available:
     * the one registered for the dynamically generated prompt action.
     */
    public CustomPrompt getDefaultCustomPrompt(Report aReport)
    {
        // The DAO bean is fetched from the application context on every call, and the report
        // argument plays no part in choosing the prompt.
        ICustomPromptDao customPromptDao = (ICustomPromptDao)AbstractRclAppContext.getAppContext().getBean("customPromptDao");
        return customPromptDao.selectByActionPath("/secure/actions/dynamicGeneratedPrompt.do");
    }
    
    public void ensureMinimalRei(ReportExecutionRequest aRer)
    {
        // because a report *must* generate at least one report output (or else what
        // is the point), we ensure that if no outputs are specified then use the 
        // default output format (see RclEnvironment for how this is specified)
        OutputPreferenceSet outputPreferences = aRer.getReportExecutionInputs().getOutputPreferences();
        // Defaults are applied only when no output preference at all is enabled; a request that
        // already has any enabled output is left unchanged.
        if(!outputPreferences.hasEnabledOutputPreferences())
        {
            log.debug("empty output prefs for rer [" + aRer.getId() + "], using the system defaults");
            List<OutputFormatEnum> defaultFormats = RclEnvironment.getRerDefaultOutputFormatsWhenNoneAreSpecified();
            for(OutputFormatEnum eachFormat : defaultFormats)
            {
                // Each system default format is looked up with the flag set to true and then
                // enabled; for example, a default list of two formats ends with both enabled.
                outputPreferences.getOutputPreference(eachFormat, true).setIsEnabled(true);
            }
        }
    }

    public String getLinkToSavedOutput(ReportOutput anReportOutput)
    {
        StringBuffer buff = new StringBuffer();
        String outputFormat = anReportOutput.getOutputFormat().toString();
        // For request id 42 the href ends with ?rerIds=42&defaultFormat=F&deeplink=true, where F
        // is the output format's toString, and the same text F becomes the link label.
        buff.append("<a href='" 
                        + RclEnvironment.getRclBaseUrl() 
                        + "/secure/actions/launchReportViewer.do?rerIds=" 
                        + anReportOutput.getParentReportInstance().getReportExecutionRequest().getId()
                        + "&defaultFormat=" + outputFormat + "&deeplink=true"
                    + "'>");
        buff.append(outputFormat);
        buff.append("</a>");
        return buff.toString();
    }

    public ILinkBuilderFactory getLinkBuilderFactory()
    {
        return linkBuilderFactory;
    }

    public void setLinkBuilderFactory(ILinkBuilderFactory aLinkBuilderFactory)
    {
        this.linkBuilderFactory = aLinkBuilderFactory;
    }

    public void addRelToUrlPathMapping(String aRel, String aPath)
    {
        log.debug("adding rel [" + aRel + "] -> path [" + aPath + "]");
        this.relToUrlPathMap.put(aRel, aPath);
    }

    public void addRelToUrlPathMapping(Map<String, String> aRelToUrlPaths)
    {
        for(Map.Entry<String, String> eachEntry : aRelToUrlPaths.entrySet())
        {
            // Entries go one by one through the single-pair method, so each is logged and replaces
            // any earlier path stored for the same rel.
            addRelToUrlPathMapping(eachEntry.getKey(), eachEntry.getValue());
        }
    }
    
    public String getUrlPathForRel(String aRel)
    {
        return relToUrlPathMap.get(aRel);
    }

    public Map<String, String> getRelToUrlPathMap()
    {
        // The live map is returned, so changes made through it are seen by getUrlPathForRel.
        return relToUrlPathMap;
    }

    public void setRelToUrlPathMap(Map<String, String> aRelToUrlPathMap)
    {
        // The given map itself is kept rather than copied, so later addRelToUrlPathMapping calls
        // write into the caller's map.
        this.relToUrlPathMap = aRelToUrlPathMap;
    }


}
