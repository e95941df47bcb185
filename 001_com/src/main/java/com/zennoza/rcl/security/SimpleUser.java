package com.zennoza.rcl.security;

import java.security.Principal;

/**
 * 
 * This class is there to represent the "authenticated user".
 *
 */
public class SimpleUser implements Principal {
	
	/**
	 * Holds only the name. equals and hashCode come from Object, so two instances with the same
	 * name are distinct in sets.
	 */
	private String username;

	public SimpleUser(String aUsername) {
		super();
		
		this.username = aUsername;
	}
	
	/**
	 * Returns the name for this principal.
	 *
	 * @return the name for this principal.
	 **/
	@Override
	public String getName() {
		return username;
	}
	
}
