/*
 * Plain SMTP settings for AbstractEmailMessage.send. The port defaults to 25 unless setPort
 * changes it; the other values are fixed at construction.
 */
package com.zennoza.ftl.util;

public class EmailServerConfiguration implements IEmailServerConfiguration {

	private static final long serialVersionUID = 1L;

	private String host;
	private int port = 25;
	private String userName;
	private String password;
	private boolean authenticationRequired;

	public EmailServerConfiguration(String aHost, String aUserName, String aPassword, boolean anAuthenticationRequired) {
		host = aHost;
		userName = aUserName;
		password = aPassword;
		authenticationRequired = anAuthenticationRequired;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int aPort) {
		port = aPort;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public boolean isAuthenticationRequired() {
		return authenticationRequired;
	}

	public String toString() {
		// Appears in send's error message, e.g. "user@host:25", and leaves out the password.
		return userName + "@" + host + ":" + port;
	}
}
