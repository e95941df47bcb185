/*
 * Bundles an email message with an email server configuration into one message payload. Both are
 * fixed at construction and only read back through the getters.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.AbstractEmailMessage;
import com.zennoza.ftl.util.IEmailServerConfiguration;

public class JmsEmailMessage extends AbstractRclMessagePayload {

    private AbstractEmailMessage message;
    private IEmailServerConfiguration serverConfig;
    
    public JmsEmailMessage(AbstractEmailMessage aMessage, IEmailServerConfiguration aConfiguration) {
        message = aMessage;
        serverConfig = aConfiguration;
    }
    
    public AbstractEmailMessage getMessage() {
        return message;
    }

    public IEmailServerConfiguration getServerConfig() {
        return serverConfig;
    }
}
