/*
 * Command that fetches the config property service bean at execution time and has it copy config
 * properties into system properties on whichever node runs the command.
 */
package com.zennoza.rcl.events;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IConfigPropertyService;

public class ReplicateConfigPropertiesCommand implements ICommand
{
	/**
	 * Just ask the IConfigPropertyService to replicate the config properties.
	 */
	public Object execute()
	{
		IConfigPropertyService configPropertyService = (IConfigPropertyService) AbstractRclAppContext.getAppContext().getBean("rclConfigPropertyService");
		configPropertyService.replicateConfigPropertiesAsSystemPropertiesOnCurrentNode();
		return null;
	}

}
