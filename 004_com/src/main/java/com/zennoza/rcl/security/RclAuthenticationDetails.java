package com.zennoza.rcl.security;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.CognosInstanceReference;

import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * Specifies what information a user needs to supply in order to authenticate
 * themselves. Most users only need to supply username and password but some
 * users will also have to supply other pieces of information.
 */
public class RclAuthenticationDetails extends WebAuthenticationDetails {

	private CognosInstanceReference cognosInstanceRef;
	private CrnCredentials crnCredentials;
	private TimeZone timeZone;
	private RclLocale rclLocale;
	private ReportParameterSet sessionReportParameters;

	/**
	 * A non-numeric j_cognosInstance throws NumberFormatException. If the parameter is absent, the
	 * instance reference stays null. The locale is not read from the request and stays null until
	 * setRclLocale is called.
	 */
	public RclAuthenticationDetails(HttpServletRequest aRequest) {
		super(aRequest);
		String cognsoInstanceParam = aRequest.getParameter("j_cognosInstance");
		String userName = getUserNameFromLoginRequest(aRequest);
		String password = aRequest.getParameter("j_password");
		String namespace = aRequest.getParameter("j_namespace");

		if (cognsoInstanceParam != null) {
			cognosInstanceRef = new CognosInstanceReference(Long.parseLong(cognsoInstanceParam));
		}

		// Set values received with login request
		String timeZoneId = aRequest.getParameter("j_timezone");
		// A blank or missing zone falls back to the server default. An unrecognized ID makes
		// TimeZone.getTimeZone return GMT.
		if (timeZoneId == null || timeZoneId.trim().length() == 0) {
			timeZone = TimeZone.getDefault();
		} else {
			timeZone = TimeZone.getTimeZone(timeZoneId);
		}

		crnCredentials = new DefaultCrnCredentials(namespace, userName, password);
	}
	
	/**
	 * Determines whether the username is case sensitive and gets the value from the aRequest form variables.
	 * 
	 * @param aRequest
	 * @return Returns the username from the login request form submission
	 */
	public static String getUserNameFromLoginRequest(HttpServletRequest aRequest) {
		String userName = aRequest.getParameter("j_username");
		// Lowercasing happens before trimming and uses the default locale. StringUtils.trim passes
		// a null through unchanged.
		if (userName != null && !RclEnvironment.isUsernameCaseSensitive()) {
			// Lowercase the username.
			userName = userName.toLowerCase();
		}
		// Trim off any whitespace.
		userName = StringUtils.trim(userName);
		return userName;
	}

	public CrnCredentials getCrnCredentials() {
		return crnCredentials;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public RclLocale getRclLocale() {
		return rclLocale;
	}

	public void setRclLocale(RclLocale aRclLocale) {
		rclLocale = aRclLocale;
	}

	public CognosInstanceReference getCognosInstanceRef() {
		return cognosInstanceRef;
	}

	/**
	 * Never returns null. The set is created on first access.
	 */
	public ReportParameterSet getSessionReportParameters() {

		// Create ReportParameterSet if it does not exist because it is easier to work with
		if (sessionReportParameters == null) {
			sessionReportParameters = new ReportParameterSet();
		}

		return sessionReportParameters;
	}

	public void setSessionReportParameters(ReportParameterSet aSessionReportParameters) {

		// Create ReportParameterSet if it does not exist because it is easier to work with
		if (aSessionReportParameters == null) {
			sessionReportParameters = new ReportParameterSet();
		} else {
			sessionReportParameters = aSessionReportParameters;
		}
	}

    /**
     * Builds a new context on each call, so later changes to it are not written back here.
     */
    public RclSessionContext getRclSessionContext() {
        return new RclSessionContext(getRclLocale(), getTimeZone(), getSessionReportParameters());
    }
}
