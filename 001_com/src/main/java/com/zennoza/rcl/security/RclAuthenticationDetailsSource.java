/*
 * Builds RclAuthenticationDetails for each login request, with the user's locale taken from the
 * request.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.web.util.RclWebUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.authentication.WebAuthenticationDetailsSource;

public class RclAuthenticationDetailsSource extends
		WebAuthenticationDetailsSource {

	@Override
	public WebAuthenticationDetails buildDetails(HttpServletRequest aRequest) {
		// If the details cannot be built from this request, null is returned, and the providers
		// then reject the login with BadCredentialsException.
		try {
			RclAuthenticationDetails rclAuthenticationDetails = new RclAuthenticationDetails(aRequest);
			rclAuthenticationDetails.setRclLocale(RclWebUtil.getUserLocale(aRequest));
			return rclAuthenticationDetails;
		}catch (IllegalArgumentException iae) {
			// TODO May not do anything here rather log a warning
			return null;
		}
	}
}
