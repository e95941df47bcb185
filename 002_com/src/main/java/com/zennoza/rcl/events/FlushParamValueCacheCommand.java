/*
 * Command that logs at debug level and then empties the singleton parameter value cache when
 * executed, returning null.
 */
package com.zennoza.rcl.events;

import com.zennoza.rcl.service.ParameterValueCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlushParamValueCacheCommand implements ICommand
{
	private static final Log log = LogFactory.getLog(FlushParamValueCacheCommand.class);

	/**
	 * Just run it.
	 */
	public Object execute()
	{
		log.debug("flushing param value cache...");
		ParameterValueCache.getInstance().flush();
		return null;
	}

}
