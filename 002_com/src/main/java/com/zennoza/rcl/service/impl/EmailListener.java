/*
 * Handles a queued email: doMessage takes the ObjectMessage payload as a JmsEmailMessage and sends
 * its message at once with the server configuration carried in that payload, through the injected
 * email service.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.service.IEmailService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class EmailListener extends AuthenticationAwareMessageListener
{

  IEmailService emailService;

  @Override
  public void doMessage (Message aMessage) throws JMSException
  {
      // A message of any other type, or any other payload class, fails here with a
      // ClassCastException.
      ObjectMessage  objectMessage = (ObjectMessage)aMessage;
      JmsEmailMessage       emailMessage = (JmsEmailMessage)objectMessage.getObject();
      emailService.send(emailMessage.getMessage(), emailMessage.getServerConfig());
  }

  public IEmailService getEmailService ()
  {
    return emailService;
  }

  public void setEmailService (IEmailService emailService)
  {
    this.emailService = emailService;
  }

}
