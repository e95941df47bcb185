package com.zennoza.ftl.util;

import java.io.Serializable;

/**
 * Where and as whom to send mail (SMTP).
 */
public interface IEmailServerConfiguration extends Serializable {

	String getHost();

	int getPort();

	String getUserName();

	String getPassword();

	boolean isAuthenticationRequired();
}
