/*
 * Saves the fragment given at construction through the fragmentService bean and returns a success
 * holding the fragment from the service's result, or a failure carrying the service's cause.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.service.results.FragmentResult;

/**
 * Saves a report fragment through the fragment service.
 *
 */
public class SaveReportFragmentCommand extends AbstractCommand
{
	private ReportFragment fragment;
	
	public SaveReportFragmentCommand(ReportFragment aFragment)
	{
		fragment = aFragment;
	}

	@Override
	public CommandResult execute()
	{
		IFragmentService fragmentService = (IFragmentService) RclAppContext.getAppContext().getBean("fragmentService");
		FragmentResult result = fragmentService.saveFragment(fragment);
		// The success subject comes from the service result rather than from the field passed to
		// the constructor.
		return result.succeeded() ? CommandResult.success(result.getFragment()) : CommandResult.failure(result.getCause());
	}
	
	
}
