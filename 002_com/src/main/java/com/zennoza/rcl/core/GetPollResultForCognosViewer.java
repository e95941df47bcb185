/*
 * Answers a client polling an execution request: it always returns the request's id and status,
 * and when the status is FINISHED it also fills in viewer details from the report service's viewer
 * summary map. That map is read by the keys reportExecutionInputs, modifiedContentStorePath and
 * gatewayEndpoint, with casts to the expected types. Until the request finishes, no user is
 * resolved, so polling does not need an authenticated principal.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.value.CognosViewerLaunchInfo;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetPollResultForCognosViewer extends AbstractCommand {

	private static final Log log = LogFactory.getLog(GetPollResultForCognosViewer.class);
	private Long rerId;

	/**
	 * A null id throws an Error at construction, before any service call is made.
	 */
	public GetPollResultForCognosViewer(Long aRerId) {
		if (aRerId == null) {
			throw new ExceptionInInitializerError("this is not a valid RER id");
		}
		this.rerId = aRerId;
	}

	@Override
	public CommandResult execute() {
		IReportService reportService = (IReportService) RclAppContext.getAppContext().getBean("reportService");
		ReportExecutionStatusEnum status = reportService.getReportExecutionRequestStatus(this.rerId);
		CognosViewerLaunchInfo info = new CognosViewerLaunchInfo();
		info.setRerId(this.rerId);  // <-- structurally worthless, but a good way to check successful call URL
		info.setRerStatus(status);

		// Comparing by reference is enough because each enum constant is a single instance.
		if (ReportExecutionStatusEnum.FINISHED == status) {
			Map viewerSummary = reportService.getReportExecutionRequestViewerSummary(this.rerId);
			ReportExecutionInputs rei = (ReportExecutionInputs) viewerSummary.get("reportExecutionInputs");
			// The user is resolved only in this branch, so a missing principal surfaces only once
			// the request has finished.
			IRclUser currentUser = getCurrentUser();
			info.setCamPassportId(currentUser.getCrnFacade().getCamPassportId());
			info.setModifiedReportPath((ContentStorePath)viewerSummary.get("modifiedContentStorePath"));
			
         info.setGatewayUri((String)viewerSummary.get("gatewayEndpoint"));

			info.setLocale(rei.getOutputLocale().getLocale());

			// For now, grab the last output format enabled, and that is what we are going to launch HTML or CSV
			String outputFormat = OutputFormatEnum.HTML.getCognosValue();
			// HTML stays when its preference is enabled; otherwise the format of the last enabled
			// preference wins, and HTML remains when none is enabled.
			if (rei.getOutputPreferences().getHtmlPreference().getIsEnabled() == false) {
				for (OutputPreference eachOutputPreference : rei.getOutputPreferences().getEnabledOutputPreferences()) {
					outputFormat = eachOutputPreference.getOutputFormat().getCognosValue();
				}
			}
			info.setOutputFormat(outputFormat); // defaults to html
		}
		
		return CommandResult.success(info);

	}
}
