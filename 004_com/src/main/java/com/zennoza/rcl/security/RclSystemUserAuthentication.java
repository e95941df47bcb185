/*
 * Represents the built-in system user as an authentication with no CRN settings, credentials,
 * login result, authorities or capabilities, and a user reference built from id -1. Overrides
 * return null or fixed values to keep callers away from CRN: passport id, Cognos instance and
 * resolved user are null, the username is always "system" and the password is null.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.crn.CrnLoginResult;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.config.CognosInstanceReference;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.security.dao.RclUserReference;

import java.util.Collection;
import java.util.Collections;

import org.springframework.security.core.GrantedAuthority;

public class RclSystemUserAuthentication extends RclAuthentication {

	public RclSystemUserAuthentication(RclSessionContext aSessionContext) {
		// Empty authorities and capabilities make isMemberOfRole and hasCapability return false
		// for every name.
		super(Collections.EMPTY_LIST, Collections.EMPTY_SET, null, null, aSessionContext);
		// Give default RclUserReference for system user.
		setRclUserRef(new RclUserReference(new Long(-1l)));
	}

	public Object getCredentials() {
		return super.getCredentials();
	}

	/**
	 * Ignores the value so getCognosInstance stays null.
	 */
	public void setCognosInstanceRef(CognosInstanceReference aCognosInstanceRef) {
		// DO NOT SET. System User does not have cognos credentials.
	}

	public ICognosInstance getCognosInstance() {
		return null;
	}

	public CrnSettingsAndCredentials getCrnSettingsAndCredentials() {
		// Return null so Crn is not used.
		return null;
	}

	/**
	 * Returns null instead of the base lookup, which, with the user reference set in the
	 * constructor, would resolve the user and ask its CrnFacade.
	 */
	public String getCrnCamPassportId() {
		return null;
	}

	public CrnLoginResult getCrnLoginResult() {
		return null;
	}

	public boolean isMemberOfRole(String aRoleName) {
		return super.isMemberOfRole(aRoleName);
	}

	public boolean isMemberOfRole(String[] aRoleNames) {
		return super.isMemberOfRole(aRoleNames);
	}

	public boolean hasCapability(String aCapabilityName) {
		return super.hasCapability(aCapabilityName);
	}

	public String toString() {
		return super.toString();
	}

	public Long getRclUserId() {
		return super.getRclUserId();
	}

	public IRclUser getRclUser() {
		return null;
	}

	public void setRclUser(IRclUser aRclUser) {
		super.setRclUser(aRclUser);
	}

	public RclSessionContext getRclSessionContext() {
		return super.getRclSessionContext();
	}

	public void setRclSessionContext(RclSessionContext aRclSessionContext) {
		super.setRclSessionContext(aRclSessionContext);
	}

	public Collection<? extends GrantedAuthority> getAuthorities() {
		return Collections.EMPTY_LIST;
	}

	public String getPassword() {
		return null;
	}

	public String getUsername() {
		return "system";
	}

	/**
	 * Ignored, because getUsername returns a fixed name.
	 */
	public void setUsername(String aUsername) {
	}

	public boolean isAccountNonExpired() {
		return true;
	}

	public boolean isAccountNonLocked() {
		return true;
	}

	public boolean isCredentialsNonExpired() {
		return true;
	}

	public boolean isEnabled() {
		return true;
	}
}
