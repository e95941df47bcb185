/*
 * Handles a JMS ObjectMessage carrying a CiIntegrationMessage and starts the pre-build step with
 * its build id, project path and credentials. The service is fetched by bean name from the
 * application context on each message rather than from the injected field, and a JMSException
 * while reading the payload is rethrown unchecked.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.ICiIntegrationService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Ci Integration (jms) Listener
 * @see CiIntegrationMessage
 */
public class CiIntegrationListener extends AuthenticationAwareMessageListener {

	private ICiIntegrationService ciIntegrationService;
	
	@Override
	public void doMessage(Message aMessage) throws JMSException {
		try {
			ObjectMessage objMessage = (ObjectMessage)  aMessage;
			CiIntegrationMessage ciMsg = (CiIntegrationMessage) objMessage.getObject();
			
			ICiIntegrationService ci = (ICiIntegrationService) AbstractRclAppContext.getAppContext().getBean("ciIntegrationService");
			ci.executePreBuild(ciMsg.getBuildId(), ciMsg.getProjectPath(), ciMsg.getCrnCredentials());
		} catch (JMSException e) {
			throw new RuntimeException(e);
		}
	}

	public ICiIntegrationService getCiIntegrationService() {
		return ciIntegrationService;
	}

	public void setCiIntegrationService(ICiIntegrationService aCiIntegrationService) {
		ciIntegrationService = aCiIntegrationService;
	}
}
