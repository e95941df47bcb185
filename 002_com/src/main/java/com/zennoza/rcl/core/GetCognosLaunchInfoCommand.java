/*
 * Collects what a client needs to open an existing report execution request in an external viewer:
 * the request's id, status, target name, gateway URI, locale, parameter set and modified report
 * path, plus the current user's passport id and the launch preference from the request's execution
 * inputs. The report service is fetched from the application context at run time, and a missing
 * request yields a failure result rather than an exception.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.value.CognosLaunchInfo;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GetCognosLaunchInfoCommand extends AbstractCommand {

	private Long rerId;

	public GetCognosLaunchInfoCommand(Long aRerId) {
		// A null id is rejected by throwing an Error subclass, so callers that catch only
		// Exception will not catch it.
		if (aRerId == null) {
			throw new ExceptionInInitializerError("this is not a valid RER id");
		}
		this.rerId = aRerId;
	}

	public static final Log log = LogFactory.getLog(GetCognosLaunchInfoCommand.class);
	@Override
	public CommandResult execute() {
		try {
			CognosLaunchInfo info = new CognosLaunchInfo();
			IReportService reportService = (IReportService) RclAppContext.getAppContext().getBean("reportService");
			ReportExecutionRequest rer = reportService.getReportExecutionRequest(this.rerId);
			if (rer == null) {
				return CommandResult.failure("There is no RER with id " + this.rerId);
			}
			info.setRerId(rer.getId());
			info.setRerStatus(rer.getStatus());
			ReportExecutionInputs rei = rer.getReportExecutionInputs();
			info.setLaunchPreference(rei.getLaunchPreference());
			IRclUser currentUser = getCurrentUser();
			info.setCamPassportId(currentUser.getCrnFacade().getCamPassportId());
			info.setTargetName(rer.getTargetName());
			info.setParameterSet(rei.getParameterSet());
			info.setModifiedReportPath(rer.getModifiedSpecContentStorePath());
         // A gateway endpoint that is not valid URI syntax makes the URI constructor throw
         // URISyntaxException, which is logged and rethrown unchecked below.
         info.setGatewayUri(new URI(rer.getGatewayEndpoint()));
			info.setLocale(rer.getReportExecutionInputs().getOutputLocale().getLocale());

			// For now, grab the last output format enabled, and that is what we are going to launch HTML or CSV
         String outputFormat = OutputFormatEnum.HTML.getCognosValue();
			// HTML is kept when its preference is enabled; otherwise the loop leaves the format of
			// the last enabled preference, so with two enabled the second one's value wins, and
			// with none enabled HTML remains.
			if (rer.getReportExecutionInputs().getOutputPreferences().getHtmlPreference().getIsEnabled() == false) {
				for (OutputPreference eachOutputPreference : rer.getReportExecutionInputs().getOutputPreferences().getEnabledOutputPreferences()) {
					outputFormat = eachOutputPreference.getOutputFormat().getCognosValue();
				}
			}
			info.setOutputFormat(outputFormat); // defaults to html

			return CommandResult.success(info);
		} catch (URISyntaxException e) {
         log.error(e);
         throw new RuntimeException(e);
		}
	}
}
