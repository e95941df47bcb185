/*
 * Spring Security provider that checks a request's CRN credentials against the preferred endpoint
 * of the Cognos instance named in its RclAuthenticationDetails, then returns the same request
 * object. It accepts every authentication type, and fails with BadCredentialsException when no
 * details are attached.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

/**
 * This Authentication provider extracts the CRN credentials and settings information from the provided
 * RclAuthenticationDetails, validates them and returns the authentication request unchanged.
 *
 */
public class ManagedUserCognosAuthenticationProvider implements AuthenticationProvider {
	private static final Log log = LogFactory.getLog(ManagedUserCognosAuthenticationProvider.class);

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.AuthenticationProvider#authenticate(org.springframework.security.core.Authentication)
	 */
	public Authentication authenticate(Authentication anAuthenticationRequest) throws AuthenticationException {
		log.debug("auth request [" + anAuthenticationRequest + "]");
		// Details of another type cause a ClassCastException; null details take the else branch.
		RclAuthenticationDetails rclAuthDetails = (RclAuthenticationDetails)anAuthenticationRequest.getDetails();
		if(rclAuthDetails != null) {
			// The CRN settings come from the resolved instance's preferred routing decision and
			// are paired with the credentials in the details.
			ICognosInstance cognosInstance = rclAuthDetails.getCognosInstanceRef().getResolvedObject();
			ICognosRoutingDecision routingDecision = cognosInstance.getPreferredEndpoints();
			CrnSettingsAndCredentials crnSettingsAndCredentials = new CrnSettingsAndCredentials(routingDecision.getCrnSettings(), rclAuthDetails.getCrnCredentials());
			boolean eagerlyValidateCredentials = true;
			// The returned instance is not kept; the call is made only with eager validation
			// requested, so any exception it throws ends authentication here.
			RclAuthentication.createInstance(crnSettingsAndCredentials.getCrnSettings(), crnSettingsAndCredentials.getCrnCredentials(), rclAuthDetails.getRclSessionContext(), eagerlyValidateCredentials);
		} else {
			// We must have a RclAuthenticationDetails otherwise
			throw new BadCredentialsException("Invalid Credentials");
		}
		// The request goes back unchanged, so its principal, details and authorities stay as the
		// caller built them.
		return anAuthenticationRequest;
	}

	/* (non-Javadoc)
	 * @see org.springframework.security.authentication.AuthenticationProvider#supports(java.lang.Class)
	 */
	public boolean supports(Class aCandidateAuthentication) {
		// Returns true as any authentication type is accepted by us
		return true;
	}

}
