/*
 * Handles JMS messages by unwrapping a CommandEvent from an ObjectMessage and executing the
 * command it carries, overriding doMessage from the inherited listener.
 */
package com.zalvaza.jms;

import com.zennoza.rcl.events.CommandEvent;
import com.zennoza.rcl.events.ICommand;
import com.zennoza.rcl.service.impl.AuthenticationAwareMessageListener;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class CommandListener extends AuthenticationAwareMessageListener {

    @Override
    public void doMessage(Message aMessage) throws JMSException {
        ObjectMessage objectMessage = (ObjectMessage) aMessage;
        // Fails with IllegalArgumentException before the cast if the payload is not a
        // CommandEvent; a message that is not an ObjectMessage already fails the cast above.
        Assert.isAssignable(CommandEvent.class, objectMessage.getObject().getClass());
        CommandEvent event = (CommandEvent) objectMessage.getObject();
        ICommand command = event.getCommand();
        command.execute();
    }
}
