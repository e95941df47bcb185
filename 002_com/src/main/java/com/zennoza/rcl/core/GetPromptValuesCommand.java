/*
 * Produces the values for a custom prompt by running its stored prompt specification as a
 * temporary report and returning the XML output. The prompt is loaded when the command is built;
 * execute runs the specification only when the prompt is flagged to use one and otherwise returns
 * a failure message.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.CrnReportExecutionResponse;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.service.IContentManagementService;

public class GetPromptValuesCommand extends AbstractCommand {

	private CustomPrompt prompt;

	public GetPromptValuesCommand(IContentManagementService aContentManagementService, Long aPromptId) {
		this.prompt = aContentManagementService.getCustomPrompt(aPromptId);
	}

	@Override
	public CommandResult execute() {
		if (prompt.isUsePromptSpec()) {
			// The transient report is created through the current user's facade, so an
			// unauthenticated caller throws here.
			CrnReport crnReport = CrnReport.createTransientInstance("dao-generated-report", getCurrentUser().getCrnFacade());
			crnReport.setSpecification(prompt.getPromptSpecXml());
			CrnReportExecutionRequest execRequest = new CrnReportExecutionRequest(crnReport);
			execRequest.addOutputFormat(OutputFormatEnum.XML);
			// The output locale comes from the session context, which falls back to English when
			// no principal is set.
			execRequest.addOutputLocale(super.context().getRclLocale().getJavaLocale());
			CrnReportExecutionResponse execResult = execRequest.execute();
			return CommandResult.success(execResult.getXmlOutputData());
		} else {
			return CommandResult.failure("Unable to run this prompt specification.  The prompt spec is unknown");
		}
	}
}
