/*
 * Before Spring sends each JMS message, sets on it an originatingNode string property taken from
 * the configured broker name.
 */
package com.zennoza.rcl;

import javax.jms.JMSException;
import javax.jms.Message;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.MessagePostProcessor;

public class ReportExecutionRequestMessagePostProcessor implements MessagePostProcessor {
    public static final Log log = LogFactory.getLog(ReportExecutionRequestMessagePostProcessor.class);


    @Override
    public Message postProcessMessage(Message message) throws JMSException {
        String originatingNode = RclEnvironment.getProperty("rcl.jms.activemq.brokerName", null);
        if (originatingNode == null) {
            log.debug("this message is eligible to be processed by any broker.");
        }
        // When rcl.jms.activemq.brokerName is unset, the property is still written, with a null
        // value.
        message.setStringProperty("originatingNode", originatingNode);
        return message;
    }
}
