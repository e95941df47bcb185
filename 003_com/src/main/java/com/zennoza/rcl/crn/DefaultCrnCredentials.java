/*
 * Holds a namespace, username and password and turns them into the credential XML that logon hands
 * to an ICognosSession, either as plain text or encrypted with the default TaggedEncrypter. The
 * two static factories read those strings back, so each getter string round-trips through its
 * matching create method. Equality and hash use only namespace and username, so two credentials
 * for one identity are equal even when their passwords differ. A password change shows up only
 * through isOutOfDate.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.TaggedEncrypter;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.io.Serializable;
import java.util.Collections;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * Logs on with a namespace, a username and a password.
 */
public class DefaultCrnCredentials implements Serializable, StandardCrnCredentials {

	private static final long serialVersionUID = 10L;

	private String namespace;

	private String username;

	private String password;

	public DefaultCrnCredentials() {
	}

	public DefaultCrnCredentials(String aNamespace, String aUsername, String aPassword) {
		namespace = aNamespace;
		username = aUsername;
		password = aPassword;
	}

	/**
	 * The inverse of getCrnCredentialsString.
	 * @throws IllegalArgumentException when the string is not credential XML
	 */
	public static DefaultCrnCredentials createFromCredentialsString(String aCredentialsString) {
		try {
			// A malformed string throws DocumentException, which reaches the catch. A well-formed
			// document that lacks an element gives an empty string for that field, because an
			// XPath string value of no node is empty. The parser also undoes the escaping, so a
			// password written as a&amp;b comes back as a&b.
			Document document = DocumentHelper.parseText(aCredentialsString);
			return new DefaultCrnCredentials(document.valueOf("/credential/namespace"), document.valueOf("/credential/username"),
					document.valueOf("/credential/password"));
		} catch (DocumentException e) {
			// Turns the checked parse failure into an unchecked one and keeps the parser's
			// exception as its cause.
			throw new IllegalArgumentException("not a credential string [" + e.getMessage() + "]", e);
		}
	}

	/**
	 * The inverse of getEncryptedCrnCredentialsString.
	 */
	public static DefaultCrnCredentials createFromEncryptedCredentialsString(String anEncryptedCredentialsString) {
		// Decrypts with the same default encrypter and flag that getEncryptedCrnCredentialsString
		// uses to encrypt, then parses the resulting XML.
		return createFromCredentialsString(TaggedEncrypter.getDefaultEncrypter().decrypt(anEncryptedCredentialsString, true));
	}

	public String getNamespace() {
		return namespace;
	}

	public void setNamespace(String aNamespace) {
		namespace = aNamespace;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String aUsername) {
		username = aUsername;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String aPassword) {
		password = aPassword;
	}

	/**
	 * Every value is XML-escaped, so markup characters in names or the password cannot break the
	 * structure.
	 */
	public String getCrnCredentialsString() {
		StringBuffer credentialXML = new StringBuffer();
		credentialXML.append("<credential>");
		credentialXML.append("<namespace>").append(StringEscapeUtils.escapeXml(namespace)).append("</namespace>");
		credentialXML.append("<username>").append(StringEscapeUtils.escapeXml(username)).append("</username>");
		// For example, the password p<w&d is written as p&lt;w&amp;d.
		credentialXML.append("<password>").append(StringEscapeUtils.escapeXml(password)).append("</password>");
		credentialXML.append("</credential>");
		return credentialXML.toString();
	}

	public String getEncryptedCrnCredentialsString() {
		return TaggedEncrypter.getDefaultEncrypter().encrypt(getCrnCredentialsString(), true);
	}

	public void logon(ICognosSession aCognosSession) throws RemoteRuntimeException {
		// Passes the unencrypted XML with an empty list; a RemoteRuntimeException from the session
		// goes to the caller unchanged.
		aCognosSession.logon(getCrnCredentialsString(), Collections.emptyList());
	}

	public boolean isTryRelogon() {
		return true;
	}

	/**
	 * Out of date when the type differs, the identity differs, or only the password changed.
	 */
	public boolean isOutOfDate(CrnCredentials aNewCredentials) {
		// A CamPassportCrnCredentials with the same namespace and user passes equals, but it still
		// counts as out of date here because of the type test.
		if (!(aNewCredentials instanceof DefaultCrnCredentials) || !this.equals(aNewCredentials)) {
			return true;
		}
		// Reached only when the type and identity match. StringUtils.equals treats two null
		// passwords as equal, so that case is not out of date.
		return !StringUtils.equals(password, ((DefaultCrnCredentials) aNewCredentials).password);
	}

	/**
	 * Compares namespace and username against any CrnCredentials, like CamPassportCrnCredentials;
	 * the password is left to isOutOfDate.
	 */
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (!(anObject instanceof CrnCredentials)) {
			return false;
		}
		CrnCredentials that = (CrnCredentials) anObject;
		return StringUtils.equals(namespace, that.getNamespace()) && StringUtils.equals(username, that.getUsername());
	}

	public int hashCode() {
		int result = namespace != null ? namespace.hashCode() : 0;
		// Built from exactly the two fields that equals compares; a null field counts as 0, so two
		// null fields hash to 0.
		return 29 * result + (username != null ? username.hashCode() : 0);
	}

	public String toString() {
		// Only the namespace and username appear; the password is left out.
		return "[" + namespace + "/" + username + "]";
	}
}
