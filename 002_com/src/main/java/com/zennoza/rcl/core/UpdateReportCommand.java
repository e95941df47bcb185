/*
 * Applies the properties of a given report onto the stored report with the same id, saves the
 * stored copy and returns it.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

public class UpdateReportCommand extends AbstractUpdateCommand
{
	private Report report;
	private IContentManagementService contentManagementService;

	public UpdateReportCommand(Report aReport, IContentManagementService aContentManagementService)
	{
		report = aReport;
		contentManagementService = aContentManagementService;
	}
	
	@Override
	public CommandResult execute()
	{
		// The stored report is reloaded by id so the incoming object only supplies values and is
		// never itself saved.
		Report original = contentManagementService.getReportById(report.getId());
		updateProperties(original, report, Report.class);
		contentManagementService.updateReport(original);
		return CommandResult.success(original);
	}

}
