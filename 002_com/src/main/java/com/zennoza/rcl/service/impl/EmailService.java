package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.AbstractEmailMessage;
import com.zennoza.ftl.util.IEmailServerConfiguration;
import com.zennoza.rcl.core.announcement.AbstractRclMessage;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IEmailService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;

public class EmailService implements IEmailService
{

  private static final Log log = LogFactory.getLog(EmailService.class);

  private IRclCustomerEnvironment customerEnvironment;

  private JmsOperations          emailServiceQueue;

  /**
   * The queue used by this service to send JMS email messages.
   * @return JmsOperations - jms template
   */
  public JmsOperations getEmailServiceQueue ()
  {
    return emailServiceQueue;
  }

  public void setEmailServiceQueue (JmsOperations aEmailServiceQueue)
  {
    this.emailServiceQueue = aEmailServiceQueue;
  }

  public IRclCustomerEnvironment getCustomerEnvironment ()
  {
    return customerEnvironment;
  }

  public void setCustomerEnvironment (IRclCustomerEnvironment aCustomerEnvironment)
  {
    this.customerEnvironment = aCustomerEnvironment;
  }

  public EmailService ()
  {
    super();
  }

  /**
   * not implemented, always throws a RuntimeException
   * @param aUser the user receiving the email
   * @param aMessage the email message
   */
  @Override
  public void sendEmail (IRclUser aUser, AbstractRclMessage aMessage)
  {
    throw new RuntimeException("EmailService.sendEmail(IRclUser aUser, " +
                               "AbstractRclMessage aMessage) not " +
                               "implemented.");
  }

  /**
   * not implemented, always throws a RuntimeException
   * @param anEmailAddress the receiving email address
   * @param aMessage the email message
   */
  @Override
  public void sendEmail (String anEmailAddress, AbstractRclMessage aMessage)
  {
    throw new RuntimeException("EmailService.sendEmail(String anEmailAddress, " +
                               "AbstractRclMessage aMessage) not " +
                               "implemented.");
  }

  /**
   * queue an email message for sending with the system email config
   * @param aMessage (a valid email message)
   */
  @Override
  public void sendEmail (AbstractEmailMessage aMessage)
  {
    emailServiceQueue.convertAndSend(
                                     new JmsEmailMessage(aMessage, customerEnvironment.getSystemEmailConfig()));
  }

  /**
   * queue an email message for sending
   * @param aMessage - (the message to send... must be valid)
   * @param aConfig - (the server config to use... we assume it's valid)
   */
  @Override
  public void sendEmail (AbstractEmailMessage aMessage,
                         IEmailServerConfiguration aConfig)
  {
    emailServiceQueue.convertAndSend(new JmsEmailMessage(aMessage, aConfig));
  }

  /**
   * send an email message directly with the system email config
   * @param aMessage - (the message to send... must be valid)
   */
  @Override
  public void send (AbstractEmailMessage aMessage)
  {
    aMessage.send(customerEnvironment.getSystemEmailConfig());
  }

  /**
   * send an email message directly
   * @param aMessage - (the message to send... must be valid)
   * @param aConfig - (the server config to use... we assume it's valid)
   */
  @Override
  public void send (AbstractEmailMessage aMessage,
                    IEmailServerConfiguration aConfig)
  {
    aMessage.send(aConfig);
  }
}
