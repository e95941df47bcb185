/*
 * Command that clears entries from the singleton CRN proxy cache: it removes only the added
 * targets if there are any, and otherwise flushes the whole cache.
 */
package com.zennoza.rcl.events;

import com.zennoza.rcl.crn.CrnProxyCache;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlushCrnProxyCacheCommand implements ICommand
{
	private static final Log log = LogFactory.getLog(FlushCrnProxyCacheCommand.class);

	private List targetsToFlush;
	
	public FlushCrnProxyCacheCommand()
	{
		this(new ArrayList());
	}
	
	
	
	/**
	 * The list is kept by reference, so targets added through this command also land in the
	 * caller's list; a null list makes execute fail.
	 */
	public FlushCrnProxyCacheCommand(List aForTargets)
	{
		targetsToFlush = aForTargets;
	}



	public void addTargetToFlush(CrnSettingsAndCredentials aTarget)
	{
		targetsToFlush.add(aTarget);
	}


	public Object execute()
	{
		// An empty list means flush everything, so a command built with the no-argument
		// constructor clears the entire cache.
		if (targetsToFlush.size() > 0)
		{
			log.debug("flushing specific proxies from CRN proxy cache...");
			Iterator itor = targetsToFlush.iterator();
			while (itor.hasNext())
			{
				// Each element must be a CrnSettingsAndCredentials, otherwise this cast throws.
				CrnSettingsAndCredentials eachTarget = (CrnSettingsAndCredentials) itor.next();
				log.debug("flushing for [" + eachTarget + "]");
				CrnProxyCache.getInstance().removeCrnProxy(eachTarget);
			}
		}
		else
		{
			log.debug("flushing entire CRN proxy cache...");
			CrnProxyCache.getInstance().flush();
		}
		return null;
	}

}
