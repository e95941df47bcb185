/*
 * Receives JMS messages and hands each ConcatenationRequest to the injected output processing
 * service; doMessage is reached through AuthenticationAwareMessageListener. The casts assume an
 * ObjectMessage whose object is a ConcatenationRequest, and any other type fails with
 * ClassCastException.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.transformation.ConcatenationRequest;
import com.zennoza.rcl.transformation.IOutputProcessingService;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ConcatenationListener Jms Service
 * @see com.zennoza.rcl.transformation.ConcatenationRequest
 */
public class ConcatenationListener extends AuthenticationAwareMessageListener {

	static private final Log log = LogFactory.getLog(ConcatenationListener.class);
	
	/**
	 * Must be set through setOutputProcessingService before the first message arrives, since
	 * doMessage uses it directly.
	 */
	private IOutputProcessingService outputProcessingService;
	
	@Override
	public void doMessage(Message aMessage) throws JMSException {
		ObjectMessage objMsg = (ObjectMessage) aMessage;
		ConcatenationRequest request = (ConcatenationRequest) objMsg.getObject();
		outputProcessingService.process(request);
	}

	public IOutputProcessingService getOutputProcessingService() {
		return outputProcessingService;
	}

	public void setOutputProcessingService(IOutputProcessingService aOutputProcessingService) {
		outputProcessingService = aOutputProcessingService;
	}

}
