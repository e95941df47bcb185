package com.zennoza.rcl.security;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * Authenticates against the Cognos instance referenced by the request's RclAuthenticationDetails.
 * The UserDetails it returns is an RclAuthentication.
 */
public class CognosAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {
	private static final Log log = LogFactory.getLog(CognosAuthenticationProvider.class);

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#additionalAuthenticationChecks(org.springframework.security.core.userdetails.UserDetails, org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
	 */
	protected void additionalAuthenticationChecks(UserDetails aUserDetails,
			UsernamePasswordAuthenticationToken aAuthentication) throws AuthenticationException {
		// No additional checks are performed
		//TODO We should validate the Cognos Namespace information
	}

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider#retrieveUser(java.lang.String, org.springframework.security.authentication.UsernamePasswordAuthenticationToken)
	 */
	protected UserDetails retrieveUser(String username,
			UsernamePasswordAuthenticationToken aAuthenticationRequest) throws AuthenticationException {
		log.debug("auth request [" + aAuthenticationRequest + "]");
		// The details must be an RclAuthenticationDetails. Any other type fails here with a
		// ClassCastException, not with the BadCredentialsException below.
		RclAuthenticationDetails rclAuthDetails = (RclAuthenticationDetails)aAuthenticationRequest.getDetails();
		if(rclAuthDetails != null) {
			// A missing locale falls back to the cached English RclLocale, so later code sees a
			// non-null locale on the details.
			if(rclAuthDetails.getRclLocale() == null) {
				// TODO Maybe move default locale somewhere else?
				RclLocale aRclLocale = RclLocaleCache.getInstance().getRclLocale(Locale.ENGLISH);
				rclAuthDetails.setRclLocale(aRclLocale);
			}
			// The reference must resolve to an ICognosInstance, and its preferred endpoints supply
			// the CRN settings.
			CrnSettings crnSettings = rclAuthDetails.getCognosInstanceRef().getResolvedObject().getPreferredEndpoints().getCrnSettings();
			// Pairs the instance settings with the credentials carried in the details.
			CrnSettingsAndCredentials crnSettingsAndCredentials = new CrnSettingsAndCredentials(crnSettings, rclAuthDetails.getCrnCredentials());
			// The credentials are always validated eagerly
			boolean eagerlyValidateCredentials = true;
			//TODO RclAuthentication implementation is not the right one the PreAuthenticatedAuthenticationToken
			return RclAuthentication.createInstance(crnSettings, crnSettingsAndCredentials.getCrnCredentials(), rclAuthDetails.getRclSessionContext(), eagerlyValidateCredentials);
		} else {
			// We must have a RclAuthenticationDetails otherwise
			throw new BadCredentialsException("Invalid Credentials");
		}
	}

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.AuthenticationProvider#supports(java.lang.Class)
	 */
	public boolean supports(Class aCandidateAuthentication) {
		// Returns true as any authentication type is accepted by us
		return true;
	}
}
