/*
 * Handles a queued delivery request: doMessage takes the ObjectMessage payload as a
 * ReportExecutionRequestMessage and runs delivery for its request info through the delivery
 * service injected by the setter.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.service.IDeliveryService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class DeliveryListener extends AuthenticationAwareMessageListener
{

  IDeliveryService deliveryService;

  @Override
  public void doMessage (Message aMessage) throws JMSException {
    // A message of any other type, or any other payload class, fails here with a
    // ClassCastException.
    ObjectMessage objectMessage = (ObjectMessage) aMessage;
    ReportExecutionRequestMessage rerMessage = (ReportExecutionRequestMessage) objectMessage.getObject();
    deliveryService.doDelivery(rerMessage.getRerInfo());
  }

  public IDeliveryService getDeliveryService ()
  {
    return deliveryService;
  }

  public void setDeliveryService (IDeliveryService deliveryService)
  {
    this.deliveryService = deliveryService;
  }
}
