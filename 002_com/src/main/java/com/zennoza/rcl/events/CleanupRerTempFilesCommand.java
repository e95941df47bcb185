/*
 * Command that, when executed, looks up the report service bean from the application context and
 * asks it to clean up RER temp files, passing the stored seconds value; it always returns null.
 */
package com.zennoza.rcl.events;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IReportService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CleanupRerTempFilesCommand implements ICommand
{
	private static final Log log = LogFactory.getLog(CleanupRerTempFilesCommand.class);
	
	private int seconds;
	
	public CleanupRerTempFilesCommand(int aSeconds)
	{
		seconds = aSeconds;
	}
	
	public int getSeconds()
	{
		return seconds;
	}
	
	/**
	 * Just run it.
	 */
	public Object execute()
	{
		IReportService reportService = (IReportService) AbstractRclAppContext.getAppContext().getBean("reportService");
		reportService.cleanupRerTempFiles(seconds);
		return null;
	}
	
}
