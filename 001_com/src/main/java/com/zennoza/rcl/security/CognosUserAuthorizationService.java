package com.zennoza.rcl.security;

import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * loadUserByUsername always returns null, so callers get no UserDetails from this service.
 */
public class CognosUserAuthorizationService implements UserDetailsService {

	/* (non-Javadoc)
	 * @see org.springframework.security.core.userdetails.UserDetailsService#loadUserByUsername(java.lang.String)
	 */
	public UserDetails loadUserByUsername(String aUsername) throws UsernameNotFoundException {
		// No user lookup is done here; the UserDetails is created by the authentication provider (see RclAuthentication)
		return null;
	}

}
