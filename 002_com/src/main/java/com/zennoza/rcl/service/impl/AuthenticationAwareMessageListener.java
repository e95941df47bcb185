/*
 * Base JMS listener that runs each message under the identity and logging context carried in its
 * payload. Every message must be an ObjectMessage whose object is an AbstractRclMessagePayload.
 * The listener installs the payload's authentication and logging context on the current thread,
 * hands the message to the subclass's doMessage, and clears both afterwards. Exceptions, including
 * a wrong message type, are logged and do not propagate out of onMessage.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.security.AuxiliaryLoggingContext;
import com.zennoza.rcl.security.RclAuthentication;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AuthenticationAwareMessageListener implements MessageListener {
      public static final Log log = LogFactory.getLog(AuthenticationAwareMessageListener.class);

      public AuthenticationAwareMessageListener() {
      }

      public void onMessage(Message aMessage) {
            try {
                  log.debug("received message (" + getClass().getName() + ") : \n\n" + aMessage + "\n\n");
                  // A message of the wrong type causes a ClassCastException here; it is caught
                  // below, so doMessage is never called.
                  ObjectMessage objectMessage = (ObjectMessage)aMessage;
                  AbstractRclMessagePayload payload = (AbstractRclMessagePayload)objectMessage.getObject();

                  RclAuthentication rclAuthentication = payload.getRclAuthentication();

                  if (rclAuthentication != null) {
                        rclAuthentication.installAsCurrentThreadIdentity();
                  }
                  else {
                        log.warn("no rclAuthentication for this message payload...");
                  }

                  AuxiliaryLoggingContext auxLoggingContext = payload.getAuxiliaryLoggingContext();

                  if (auxLoggingContext != null) {
                        auxLoggingContext.installForCurrentThread();
                  }
                  else {
                        log.warn("no aux logging context for this message payload, setting to (mdb)");
                        // Falls back to an "(mdb)" label when the payload carries no logging
                        // context.
                        AuxiliaryLoggingContext.addLoggingContext("(mdb)");
                  }

                  // The subclass receives the original message, not the unwrapped payload, so it
                  // must cast again to read its data.
                  doMessage(aMessage);
            }
            catch (Exception e) {
                  log.error("Exception occurred during Listener execution [" + e.getMessage() + "]", e);
            }
            finally {
                  // Clearing in finally keeps the identity and logging context from leaking to the
                  // next message handled on this thread.
                  RclAuthentication.clearCurrentThreadIdentity();
                  AuxiliaryLoggingContext.removeLoggingContext();
            }
      }

      public abstract void doMessage(Message aMessage) throws JMSException;
}
