/*
 * Runs the report at a path immediately and returns its output: it loads the report, executes it
 * interactively as XML into the report's RER folder using the caller's session context, and maps
 * the execution result onto success or failure.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.results.ExecuteImmediateResult;

public class ExecuteReportSyncCommand extends AbstractCommand {
	IContentManagementService contentManagementService;
	IReportService reportService;
	String aReportPath;
	ReportExecutionInputs reportExecutionInputs;

	public ExecuteReportSyncCommand(IContentManagementService aContentManagementService,
												IReportService aReportService,
												String aAReportPath,
												ReportExecutionInputs aReportExecutionInputs) {
		this.contentManagementService = aContentManagementService;
		this.reportService = aReportService;
		this.aReportPath = aAReportPath;
		this.reportExecutionInputs = aReportExecutionInputs;
	}


	@Override
	public CommandResult execute() {
		IRclUser user = getCurrentUser();
		Report report = contentManagementService.getReportByPath(this.aReportPath);
		// The literal "default" and a null final argument are passed through unchanged, and
		// context() falls back to an English-locale context when no principal is set.
		ExecuteImmediateResult result = reportService.executeImmediate(report.getId(), OutputFormatEnum.XML, report.getRerFolder().getPath(), reportExecutionInputs, user, context(), ReportExecutionTypeEnum.INTERACTIVE, "default", null);
		if (result.succeeded()) {
			// On success the subject is the stream for the local compressed output file; on
			// failure it is the failure reason, which becomes a MessageWrapper if it is a String.
			return CommandResult.success(result.getStreamForLocalCompressedFile());
		} else {
			return CommandResult.failure(result.getFailureReason());
		}
	}

}
