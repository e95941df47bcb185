/*
 * Receives JMS messages carrying a CommandEvent and runs the wrapped command on this node, the
 * receiving side of what ClusterService sends; the work is done in doMessage.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.events.CommandEvent;
import com.zennoza.rcl.events.ICommand;
import com.zennoza.rcl.service.impl.AuthenticationAwareMessageListener;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class ClusterServiceMessageListener extends AuthenticationAwareMessageListener
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Log log = LogFactory.getLog( ClusterServiceMessageListener.class );
    
    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * @see AuthenticationAwareMessageListener#doMessage(javax.jms.Message)
     */
    public void doMessage( Message aMessage ) throws JMSException
    {
        if( log.isDebugEnabled() )
            log.debug( "received message [" + aMessage + "]" );
        
        // The cast expects an ObjectMessage, and any other message type throws ClassCastException.
        // Assert.isAssignable throws IllegalArgumentException unless the payload is a CommandEvent
        // or a subclass of it, so the cast that follows cannot fail.
        ObjectMessage msg = ( ObjectMessage ) aMessage;
        Assert.isAssignable( CommandEvent.class, msg.getObject().getClass() );
        CommandEvent event = ( CommandEvent ) msg.getObject();
        ICommand cmd = event.getCommand();
        // The command runs on the thread that called doMessage, and any exception it throws
        // propagates out of doMessage.
        cmd.execute();
    }
}
