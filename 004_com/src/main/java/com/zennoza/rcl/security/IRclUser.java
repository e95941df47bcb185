/*
 * Declares what a user exposes to the rest of the program: its logon, id and email, its
 * CrnCredentials and CrnFacade, its preferences, its Organization, and several folder path
 * getters. It also extends ISupportsResolvableReference keyed by a Long id.
 */
package com.zennoza.rcl.security;

import com.zennoza.ftl.util.ISupportsResolvableReference;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;

import javax.xml.bind.annotation.XmlTransient;

public interface IRclUser extends ISupportsResolvableReference<Long, IRclUser> {
	
	String getLogon();
	
	Long getId();

	void setLogon(String aLogon);

	String getEmail();

	void setEmail(String aEmail);

	/**
	 * XmlTransient leaves the credentials out when JAXB binds a user to XML.
	 */
	@XmlTransient
	CrnCredentials getCrnCredentials();
	
	CrnFacade getCrnFacade();

	void setCrnCredentials(CrnCredentials aCrnCredentials);

	UserPreference getPreferences();

	void setPreferences(UserPreference aPreferences);

	Organization getOrganization();

	void setOrganization(Organization aOrganization);

	String getMyFoldersPath();

	String getRootPublicContentFolderPath();

	String getRootPrivateContentFolderPath();

	String getRootPublicRerFolderPath();

	String getRootPrivateRerFolderPath();

	String getAllUsersContentFolderPath();
}
