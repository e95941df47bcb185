/*
 * Static helpers for the web layer: they resolve the request user's RclLocale, fetch localized
 * messages from the "messageSource" bean in that locale, and check capabilities of the identity
 * bound to the current thread. Every message lookup goes through getUserJavaLocale and then
 * getUserLocale, so the locale is resolved again from the request on each call. Capability checks
 * answer false when no authentication is bound to the thread.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.RequestUtils;
import org.springframework.context.MessageSource;

public class RclWebUtil
{
    private static final Log log = LogFactory.getLog(RclWebUtil.class);
    
    /**
     * Capability names handed to currentUserHasCapability; isAllowedReportWizard and
     * isAllowedDebugRers wrap two of them.
     */
    public static final String REPORT_WIZARD_CAPABILITY  = "REPORT_WIZARD";
    public static final String INCIDENT_CAPABILITY       = "INCIDENT";
    public static final String BROWSE_ALL_RERS_CAPABILITY      = "BROWSE_ALL_RERS";
    public static final String BROWSE_ALL_SCHEDULES_CAPABILITY = "BROWSE_ALL_SCHEDULES";
    public static final String DEBUG_RERS_CAPABILITY = "DEBUG_RERS";
    
    /**
     * Unlike getUserLocale, this gives the system default locale to the cache's two-argument
     * lookup instead of checking for null here.
     */
    public static RclLocale getRclLocale(Locale aLocale)
    {
        return RclLocaleCache.getInstance().getRclLocale(aLocale, RclLocaleCache.getSystemDefaultLocale());
    }
    
    /**
     * Plain substring test, not a prefix test: a folder path such as "/x/priv/u1/reports" matches
     * a root private path "/priv/u1". StringUtils.contains gives false if either path is null.
     */
    public static boolean isPrivateFolder(ContentFolder aFolder, IRclUser aCurrentUser)
    {
        return StringUtils.contains(aFolder.getPath(), aCurrentUser.getRootPrivateContentFolderPath());
    }

    /**
     * Lookup the RclLocale given the input HttpServletRequest.  If there is no matching
     * RclLocale found, go through the request specification for the locales, in order of
     * preference/quality
     */
    public static RclLocale getUserLocale(HttpServletRequest aRequest)
    {
        // With a null key, Struts takes the locale stored in the session under its default
        // attribute, or else the request's locale.
        Locale      locale     = RequestUtils.getUserLocale(aRequest, null);
        RclLocale   rclLocale  = RclLocaleCache.getInstance().getRclLocale(locale);
        if (rclLocale == null)
        {
            log.warn("No RclLocale found for the Java locale [" + locale + "]");
            // getLocales lists the Accept-Language entries by preference, so the first one may
            // repeat the locale just tried and log a second warning.
            Enumeration locales = aRequest.getLocales();
            while (locales.hasMoreElements() && (rclLocale == null))
            {
                locale    = (Locale)locales.nextElement();
                rclLocale = RclLocaleCache.getInstance().getRclLocale(locale);
                if (rclLocale == null)
                    log.warn("No RclLocale found for the Java locale [" + locale + "]");
            }
        }
        // The system default is the last resort, so callers never have to deal with an unmatched
        // request.
        return (rclLocale != null) ? rclLocale : RclLocaleCache.getSystemDefaultLocale();
    }
    
    public static Locale getUserJavaLocale(HttpServletRequest aRequest)
    {
        RclLocale rclLocale = getUserLocale(aRequest);
        return rclLocale.getJavaLocale();
    }

    public static MessageSource getLocalizedStrings()
    {
        return (MessageSource)RclAppContext.getAppContext().getBean("messageSource");
    }

    public static String getLocalizedMessage(String aKey, HttpServletRequest aRequest)
    {
        return getLocalizedMessage(aKey, null, aRequest);
    }
    
    public static String getLocalizedMessage(String aKey, Object[] aArgs, HttpServletRequest aRequest)
    {
        return getLocalizedMessage(aKey, aArgs, "???" + aKey + "???", aRequest);
    }
    
    /**
     * Passing aDefault makes Spring return it instead of throwing when the key is missing, e.g.
     * "???home.title???" from the two shorter overloads.
     */
    public static String getLocalizedMessage(String aKey, Object[] aArgs, String aDefault, HttpServletRequest aRequest)
    {
        MessageSource messageSource = (MessageSource)RclAppContext.getAppContext().getBean("messageSource");
        return messageSource.getMessage(aKey, aArgs, aDefault, getUserJavaLocale(aRequest));
    }

    public static boolean isAllowedReportWizard()
    {
        return currentUserHasCapability(REPORT_WIZARD_CAPABILITY);
    }
    
    public static boolean currentUserHasCapability(String aCapabilityName)
    {
        // The identity is thread-bound, so this only works on the thread handling the request.
        RclAuthentication auth = RclAuthentication.getCurrentThreadIdentity();
        return (auth != null) && auth.hasCapability(aCapabilityName);
    }

    public static boolean isAllowedDebugRers()
    {
        return currentUserHasCapability(DEBUG_RERS_CAPABILITY);
    }
}
