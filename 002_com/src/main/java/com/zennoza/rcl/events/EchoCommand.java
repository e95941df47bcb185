/*
 * Command whose execute only writes its message to the debug log and returns null; the setter can
 * replace the message before execution.
 */
package com.zennoza.rcl.events;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EchoCommand implements ICommand 
{
	private static final Log log = LogFactory.getLog(EchoCommand.class);
	
	private String message;
	
	public EchoCommand(String aMessage)
	{
		message = aMessage;
	}
	
	
	public Object execute() 
	{
		log.debug("echoCommand [" + message + "]");
		return null;
	}


	public String getMessage()
	{
		return message;
	}


	public void setMessage(String aMessage)
	{
		message = aMessage;
	}

}
