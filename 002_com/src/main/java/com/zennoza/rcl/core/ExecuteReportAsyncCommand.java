/*
 * Starts a background run of the report at a path: it resolves the current user, finds the content
 * node at that path, and asks the report service to launch that node with the supplied execution
 * inputs. The launch result is returned as a success without being inspected.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.results.LaunchReportsResult;

import org.springframework.util.Assert;

public class ExecuteReportAsyncCommand extends AbstractCommand {
	IContentManagementService contentManagementService;
	String reportPath;
	ReportExecutionInputs reportExecutionInputs;

	IReportService reportService;
	
	
	public ExecuteReportAsyncCommand(IContentManagementService aContentManagementService,
												String aReportPath,
												ReportExecutionInputs aReportExecutionInputs,
												IReportService aReportService) {
		this.contentManagementService = aContentManagementService;
		this.reportPath = aReportPath;
		this.reportExecutionInputs = aReportExecutionInputs;
		this.reportService = aReportService;

	}

	@Override
	public CommandResult execute() {
		// Resolving the user first makes an unauthenticated caller fail before any lookup is done.
		IRclUser user = getCurrentUser();
      IContentNode contentNode = contentManagementService.getContentNodeByPath(reportPath);
      // Spring's Assert.notNull throws IllegalArgumentException with this message when no node
      // exists at the path.
      Assert.notNull(contentNode, "Unable to find a content node at the path " + reportPath);
		LaunchReportsResult result = reportService.launchReports(new Long[] {contentNode.getId()}, reportExecutionInputs, user);
		return CommandResult.success(result);
	}
}
