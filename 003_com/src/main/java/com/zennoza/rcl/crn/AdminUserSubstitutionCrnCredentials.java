/*
 * Credentials for logging on with an admin account on behalf of another user in the same
 * namespace. The constructor checks that all four values are non-empty. It also keeps a separate
 * inner credentials object for the substituted user. logon sends XML containing the admin name,
 * the admin password and the scheduled user. getEncryptedCrnCredentialsString instead encrypts the
 * inner object's string. Equality ignores the password; isOutOfDate compares it on top of
 * equality.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.TaggedEncrypter;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.io.Serializable;
import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminUserSubstitutionCrnCredentials implements Serializable, StandardCrnCredentials {

	private static final Log log = LogFactory.getLog(AdminUserSubstitutionCrnCredentials.class);

	private static final long serialVersionUID = 10L;

	private final String namespace;

	private final String adminUsername;

	private final String adminPassword;

	private final String scheduledUsername;

	/**
	 * Not final, because the second constructor replaces it after delegating.
	 */
	private CrnCredentials crnCredentials;

	public AdminUserSubstitutionCrnCredentials(String aNamespace,
			String aAdminUsername,
			String aAdminPassword,
			String aScheduledUsername) {
		// Logged before validation, so a null name shows as "null". The password is not logged.
		log.debug("Creating admin user substitution credntials admin: " + aNamespace + "/" + aAdminUsername
				+ "  Substitution user: " + aNamespace + "/" + aScheduledUsername);
		namespace = aNamespace;
		adminUsername = aAdminUsername;
		adminPassword = aAdminPassword;
		scheduledUsername = aScheduledUsername;
		// Each empty or null value throws IllegalArgumentException.
		Validate.notEmpty(namespace,
				"Non-empty namespace required for AdminUserSubstitutionCrnCredentials object.");
		Validate.notEmpty(adminUsername,
				"Non-empty admin username required for AdminUserSubstitutionCrnCredentials object.");
		Validate.notEmpty(adminPassword,
				"Non-empty admin password required for AdminUserSubstitutionCrnCredentials object.");
		Validate.notEmpty(scheduledUsername,
				"Non-empty scheduled username required for AdminUserSubstitutionCrnCredentials object.");
		// Credentials for the scheduled user with an empty password.
		crnCredentials = new DefaultCrnCredentials(aNamespace, aScheduledUsername, "");
	}

	public AdminUserSubstitutionCrnCredentials(CrnCredentials aCredentials,
			String aAdminUsername,
			String aAdminPassword) {
		// Namespace and scheduled user are taken from the given credentials. The
		// DefaultCrnCredentials built by the delegated constructor is then replaced by
		// aCredentials.
		this(aCredentials.getNamespace(), aAdminUsername, aAdminPassword, aCredentials.getUsername());
		crnCredentials = aCredentials;
	}

	public String getPassword() {
		// Returns the admin password, although getUsername returns the substituted user.
		return adminPassword;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getUsername() {
		return scheduledUsername;
	}

	/**
	 * Every value is XML-escaped, so characters such as < or & cannot break the element structure.
	 */
	public String getCrnCredentialsString() {
		StringBuffer credentialXML = new StringBuffer();
		credentialXML.append("<credential>");
		credentialXML.append("<namespace>").append(StringEscapeUtils.escapeXml(namespace)).append("</namespace>");
		credentialXML.append("<scheduleAdminUsername>").append(StringEscapeUtils.escapeXml(adminUsername)).append(
				"</scheduleAdminUsername>");
		credentialXML.append("<scheduleAdminPassword>").append(StringEscapeUtils.escapeXml(adminPassword)).append(
				"</scheduleAdminPassword>");
		credentialXML.append("<scheduleUsername>").append(StringEscapeUtils.escapeXml(scheduledUsername)).append(
				"</scheduleUsername>");
		credentialXML.append("</credential>");
		return credentialXML.toString();
	}

	public String getEncryptedCrnCredentialsString() {
		// Encrypts the inner credentials' string, not the admin XML built above.
		return TaggedEncrypter.getDefaultEncrypter().encrypt(crnCredentials.getCrnCredentialsString(), true);
	}

	public void logon(ICognosSession aCognosSession) throws RemoteRuntimeException {
		aCognosSession.logon(getCrnCredentialsString(), Collections.emptyList());
	}

	public boolean isTryRelogon() {
		// Always true for this type.
		return true;
	}

	public String toString() {
		return "[" + namespace + "/" + adminUsername + " impersonating " + scheduledUsername + "]";
	}

	/**
	 * Credentials of another class always count as out of date. For example, equal namespace and
	 * names but a different admin password give equals true, yet the passwords differ, so the
	 * result is true.
	 */
	public boolean isOutOfDate(CrnCredentials aNewCredentials) {
		if (!(aNewCredentials instanceof AdminUserSubstitutionCrnCredentials)) {
			return true;
		}
		else if (!this.equals(aNewCredentials)) {
			return true;
		}
		else {
			// same identity; still out of date if the admin password changed
			AdminUserSubstitutionCrnCredentials newScheduledCrnCredentials = (AdminUserSubstitutionCrnCredentials) aNewCredentials;
			return !StringUtils.equals(getPassword(), newScheduledCrnCredentials.getPassword());
		}
	}

	/**
	 * Compares namespace, admin name and scheduled user; the password is left out, matching
	 * hashCode.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		AdminUserSubstitutionCrnCredentials that = (AdminUserSubstitutionCrnCredentials) o;
		if (adminUsername != null ? !adminUsername.equals(that.adminUsername) : that.adminUsername != null) {
			return false;
		}
		if (namespace != null ? !namespace.equals(that.namespace) : that.namespace != null) {
			return false;
		}
		if (scheduledUsername != null ? !scheduledUsername.equals(that.scheduledUsername) : that.scheduledUsername != null) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// Combines the same three fields as equals with the usual 31 multiplier.
		int result = (namespace != null ? namespace.hashCode() : 0);
		result = 31 * result + (adminUsername != null ? adminUsername.hashCode() : 0);
		result = 31 * result + (scheduledUsername != null ? scheduledUsername.hashCode() : 0);
		return result;
	}
}
