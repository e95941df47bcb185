/*
 * Sends commands to other nodes over JMS. Each execute method wraps the given ICommand in a
 * CommandEvent and hands it to its own injected JmsOperations template, which converts and sends
 * it. Nothing here assigns the two templates except the setters, so the matching template must be
 * set before an execute method is called, or the call throws a NullPointerException.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.events.CommandEvent;
import com.zennoza.rcl.events.ICommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;
import org.springframework.stereotype.Service;

@Service
public class ClusterService implements IClusterService
{
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Log log = LogFactory.getLog( ClusterService.class );

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private JmsOperations allNodesJmsTemplate;
    /**
     * Used only by executeOnSingleNode; allNodesJmsTemplate is used only by executeOnAllNodes.
     */
    private JmsOperations singleNodeJmsTemplate;

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * @see Object#toString()
     */
    public String toString()
    {
        return "ClusterService{}";
    }

    public void executeOnSingleNode( ICommand aCommand )
    {
        log.debug( "sending command to SINGLE ADF node" );

        // convertAndSend without a destination argument uses the template's default destination
        // and message converter, so both must be configured on the template.
        singleNodeJmsTemplate.convertAndSend( new CommandEvent( aCommand ) );
    }

    public void executeOnAllNodes( ICommand aCommand )
    {
        log.debug( "sending command to ALL ADF nodes" );

        allNodesJmsTemplate.convertAndSend( new CommandEvent( aCommand ) );
    }

    public JmsOperations getAllNodesJmsTemplate()
    {
        return allNodesJmsTemplate;
    }

    public void setAllNodesJmsTemplate( JmsOperations aAllNodesJmsTemplate )
    {
        allNodesJmsTemplate = aAllNodesJmsTemplate;
    }

    public JmsOperations getSingleNodeJmsTemplate()
    {
        return singleNodeJmsTemplate;
    }

    public void setSingleNodeJmsTemplate( JmsOperations aSingleNodeJmsTemplate )
    {
        singleNodeJmsTemplate = aSingleNodeJmsTemplate;
    }
}
