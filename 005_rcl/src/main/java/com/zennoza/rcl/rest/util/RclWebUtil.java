package com.zennoza.rcl.rest.util;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.crn.CrnLoginResult;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IStatisticsService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.UserResult;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Web Utilities, just for the website
 */
public class RclWebUtil
{
    private static final Log log = LogFactory.getLog(RclWebUtil.class);


    /**
     * Lazily creates and sets the RclUser on the current RclAuthentication if not already set.
     *
     * @return The newly saved RclUser, or null if it was already set or there is no
     *         authenticated RclAuthentication.
     */
    public static IRclUser ensureRclUserIsInitialized(HttpServletRequest aRequest,
                                                      HttpServletResponse aResponse)
    {
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();

        log.debug("retrieved [" + authentication + "] from SecurityContextHolder");

        if ((authentication != null) && (authentication.isAuthenticated()))
        {
            if (authentication instanceof RclAuthentication)
            {
                RclAuthentication rclAuthentication = (RclAuthentication) authentication;
                IRclUser user = null;

                if (rclAuthentication.getRclUser() == null)
                {
                    /*
                     * Put the CrnLoginResult into the session.
                     */
                    aRequest.getSession().setAttribute(CrnLoginResult.class.getName(), rclAuthentication.getCrnLoginResult());

                    CrnSettingsAndCredentials crnSettingsAndCredentials = rclAuthentication.getCrnSettingsAndCredentials();

                    user = saveUser(crnSettingsAndCredentials, rclAuthentication.getRclSessionContext(), true);

                    rclAuthentication.setRclUser(user); // cache it in the RclAuthentication token

                    if (RclEnvironment.isRclStatsUserSessionTrackingEnabled())
                    {
                        String browserEncodings = aRequest.getHeader("accept-encoding");
                        boolean supportsGzip = ((browserEncodings != null) && (browserEncodings.indexOf("gzip") != -1));

                        IStatisticsService statsService = (IStatisticsService) RclAppContext.getAppContext().getBean("statisticsService");

                        statsService.userAuthenticated(aRequest.getSession().getId(),
                                                       user,
                                                       aRequest.getHeader("user-agent"),
                                                       supportsGzip,
                                                       aRequest.getRemoteAddr(),
                                                       RclConstants.localHostName,
                                                       aRequest.getLocale());
                    }
                }

                return user;
            }
        }

        return null;
    }

    /**
     * @param aRetry If true and the save fails, we will try again to save the User 1 more time.
     */
    private static IRclUser saveUser(CrnSettingsAndCredentials aCrnSettingsAndCredentials,
                                     RclSessionContext aSessionContext,
                                     boolean aRetry)
    {
        IUserService userService = (IUserService) AbstractRclAppContext.getAppContext().getBean("userService");

        UserResult result = userService.checkAndSaveUser(aCrnSettingsAndCredentials, aSessionContext);
        if (result.failed()
            && aRetry)
        {
            return saveUser(aCrnSettingsAndCredentials, aSessionContext, false);
        }

        if (result.failed())
        {
            throw new RuntimeException(result.getFailureReason());
        }

        return result.getUser();
    }

    /**
     * Given a Locale, returns the corresponding RclLocale, falling back to the
     * system default locale.
     */
    public static RclLocale getRclLocale(Locale aLocale)
    {
        return RclLocaleCache.getInstance().getRclLocale(aLocale, RclLocaleCache.getSystemDefaultLocale());
    }


    /**
     * @return  Whether or not the argument ContentFolder is a private folder.  That is, if its
     *          path contains the current user's root private folder path.
     */
    public static boolean isPrivateFolder(ContentFolder aFolder, IRclUser aCurrentUser)
    {
        return StringUtils.contains(aFolder.getPath(), aCurrentUser.getRootPrivateContentFolderPath());
    }
}
