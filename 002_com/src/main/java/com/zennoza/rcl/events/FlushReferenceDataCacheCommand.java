/*
 * Command that clears reference data from the singleton ReferenceDataCache, either the entry for
 * one package path or everything currently cached.
 */
package com.zennoza.rcl.events;

import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FlushReferenceDataCacheCommand implements ICommand
{
	private static final Log log = LogFactory.getLog(FlushReferenceDataCacheCommand.class);

	private CrnSettingsAndCredentials settingsAndCredentials;
	private String packagePath;
	
	/**
	 * Leaves packagePath null, which makes execute flush and reload all currently cached data.
	 */
	public FlushReferenceDataCacheCommand()
	{
		
	}
	
	public FlushReferenceDataCacheCommand(CrnSettingsAndCredentials aSettingsAndCredentials, String aPackagePath)
	{
		settingsAndCredentials = aSettingsAndCredentials;
		packagePath = aPackagePath;
	}
	

	/**
	 * Just run it.
	 */
	public Object execute()
	{
		// A null package path selects the full flush; any non-null path, even with null
		// credentials, flushes only that one entry.
		if (packagePath == null)
		{
			log.debug("flushing all reference data from ReferenceDataCache...");
			ReferenceDataCache.getInstance().flushAndReloadAllCurrentlyCached();
		}
		else
		{
			ReferenceDataCache.getInstance().flushFromCache(settingsAndCredentials, packagePath);
		}
		return null;
	}
	
}
