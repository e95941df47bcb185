package com.zennoza.rcl.security;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.service.IStatisticsService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.results.UserResult;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.transaction.TransactionException;
import org.springframework.web.filter.GenericFilterBean;

/**
 * This class is there to create users lazily when they have been
 * authenticated only.
 *
 */
public class LazyUserCreationFilter extends GenericFilterBean {
	private static final Log log = LogFactory.getLog(LazyUserCreationFilter.class);

	/* (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest aServletRequest,
			ServletResponse aServletResponse, FilterChain aFilterChain)
			throws IOException, ServletException {
		// Request and response must both be HTTP. Otherwise an IllegalArgumentException is thrown
		// and the chain is not called.
		Validate.isTrue(aServletRequest instanceof HttpServletRequest);
		Validate.isTrue(aServletResponse instanceof HttpServletResponse);
		HttpServletRequest aRequest = (HttpServletRequest)aServletRequest;
		
		//***
		//** 1) fetches the Principal from the SecurityContext
		//***
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Requests with no authentication skip user creation and go straight down the chain.
		if(authentication != null) {

			Object principal = authentication.getPrincipal();
			// A user is created only for principals that pass this class check. Others are logged
			// and left unchanged.
			if(principal.getClass().isAssignableFrom(RclAuthentication.class)) {
				
				RclAuthentication rclAuthentication = (RclAuthentication)principal;
				// Once setRclUser has run, later requests carrying the same authentication skip
				// this block, so the user is created once per authentication.
				if(rclAuthentication.getRclUser() == null) {
					//***
					//** 2) If the user is not there we create a User instance out of the
					//** Principal stored in the security context
					//***
					CrnSettingsAndCredentials crnSettingsAndCredentials = rclAuthentication.getCrnSettingsAndCredentials();
					// saveUser ignores the retry flag and handles a concurrent save with a lookup
					// instead.
					IRclUser user = saveUser(rclAuthentication.getUsername(), crnSettingsAndCredentials, rclAuthentication.getRclSessionContext(), true);
					//***
					//** 3) We set the user inside this "authentication" instance
					//***
					rclAuthentication.setRclUser(user);
					// the preferences that the user's pages read from the session
					aRequest.getSession().setAttribute(UserPreference.class.getName(), user.getPreferences());
					// Runs only when the user is first attached, so each authentication is counted
					// once.
					trackLoginStatistics(aRequest, user);
				}
			} else {
				log.info("This principal object [" + principal + "] is not compatible with RclAuthentication.  A Rcl User will not be created");
			}
		}
		
		// We always continue the rest of the processing
		aFilterChain.doFilter(aServletRequest, aServletResponse);
	}

	private void trackLoginStatistics(HttpServletRequest aARequest,
			IRclUser aUser) {
		
		// Nothing is recorded unless the environment enables session tracking.
		if (RclEnvironment.isRclStatsUserSessionTrackingEnabled()) {
			String browserEncodings = aARequest.getHeader("accept-encoding");
			// Gzip support is a substring match on Accept-Encoding. A missing header counts as no
			// support.
			boolean supportsGzip = ((browserEncodings != null) && (browserEncodings
					.indexOf("gzip") != -1));
			IStatisticsService statsService = (IStatisticsService) RclAppContext.getAppContext().getBean("statisticsService");
			// getSession() creates a session if the request has none yet.
			statsService.userAuthenticated(aARequest.getSession().getId(), aUser, aARequest
					.getHeader("user-agent"), supportsGzip, aARequest
					.getRemoteAddr(), RclConstants.localHostName,RclWebUtil.getUserJavaLocale(aARequest));
		}
	}

	//TODO Introduce a SystemFailureException
	public static IRclUser saveUser(String aUsername, CrnSettingsAndCredentials aCrnSettingsAndCredentials, RclSessionContext aSessionContext, @Deprecated boolean aRetry) {
		// Fetched from the application context on every call, so this static method needs no
		// injection.
		IUserService userService = (IUserService)AbstractRclAppContext.getAppContext().getBean("userService");
		UserResult result;
		try {
			result = userService.checkAndSaveUser(aUsername, aCrnSettingsAndCredentials, aSessionContext);
		}catch (TransactionException e) {
			/**
			 * It is possible that two threads tried to commit the same user at one time.
			 * The first piece of code to commit gets id, the second one getting an exception
			 * 
			 * aRetry is not used: there is no retry, the user is looked up instead
			 */
			log.info("It is possible that two threads tried to commit the same user at one time : " + aUsername);
			// The save can fail on a transaction when another thread committed the same user
			// first. Looking the user up then returns that thread's row.
			result = userService.getUser(aUsername);
			// If the lookup also fails, a RuntimeException is thrown.
			if( result.failed()) {
				// The user could neither be saved nor found
				throw new RuntimeException("Unable to create or find the user[" + aUsername +"]");
			}
		}
		return result.getUser();
	}
}
