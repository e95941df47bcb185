package com.zennoza.ftl.util;

import java.io.Serializable;
import java.util.Date;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

/**
 * A mail that sends itself through an SMTP server. The sender is the server's user at its host
 * unless the system property mail.from names another.
 */
public abstract class AbstractEmailMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Sets the recipients, subject and content.
	 */
	protected abstract void fillMessage(MimeMessage aMessage) throws MessagingException;

	/**
	 * @throws RuntimeException
	 *             when the server refuses or cannot be reached
	 */
	public void send(IEmailServerConfiguration aConfig) {
		Properties props = new Properties();
		props.put("mail.smtp.host", aConfig.getHost());
		props.put("mail.smtp.port", String.valueOf(aConfig.getPort()));
		props.put("mail.smtp.auth", String.valueOf(aConfig.isAuthenticationRequired()));
		props.put("mail.user", String.valueOf(aConfig.getUserName()));
		props.put("mail.host", aConfig.getHost());
		if (System.getProperty("mail.from") != null) {
			props.put("mail.from", System.getProperty("mail.from"));
		}
		try {
			Session session = Session.getInstance(props);
			MimeMessage message = new MimeMessage(session);
			message.setFrom();
			message.setSentDate(new Date());
			fillMessage(message);
			message.saveChanges();
			Transport transport = session.getTransport("smtp");
			if (aConfig.isAuthenticationRequired()) {
				transport.connect(aConfig.getHost(), aConfig.getPort(), aConfig.getUserName(), aConfig.getPassword());
			} else {
				transport.connect();
			}
			try {
				transport.sendMessage(message, message.getAllRecipients());
			} finally {
				transport.close();
			}
		} catch (MessagingException e) {
			throw new RuntimeException("could not send mail through [" + aConfig + "] [" + e.getMessage() + "]", e);
		}
	}
}
