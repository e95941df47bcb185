package com.zennoza.rcl.service;

import com.zennoza.ftl.util.AbstractEmailMessage;
import com.zennoza.ftl.util.IEmailServerConfiguration;
import com.zennoza.rcl.core.announcement.AbstractRclMessage;
import com.zennoza.rcl.security.IRclUser;

/**
 * provides a means to send email notifications of reports, system messages and any other system email. 
 * 
 *
 */
public interface IEmailService {
	public static final String BEAN_NAME = "emailService";

	/**
	 * Recipients are given either as an IRclUser or as a plain address string.
	 */
	public void sendEmail(IRclUser user, AbstractRclMessage message);
	
	public void sendEmail(String emailAddress, AbstractRclMessage message);	

	public void sendEmail(AbstractEmailMessage email);
	
	public void sendEmail(AbstractEmailMessage email, IEmailServerConfiguration emailConfig);
	
	/**
	 * Both send and sendEmail accept an AbstractEmailMessage, with or without a server
	 * configuration.
	 */
	public void send(AbstractEmailMessage email);
	
	public void send(AbstractEmailMessage email, IEmailServerConfiguration emailConfig);
}
