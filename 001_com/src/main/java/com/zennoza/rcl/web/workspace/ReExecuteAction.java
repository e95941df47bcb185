/*
 * Re-launches the report execution requests whose ids are in the form through the report service,
 * and tells the browser what happened. executeAction picks the path from the mapping parameter.
 * "ext.reExecute" goes to processExtAction, which writes a JSON object straight to the response
 * and returns a null forward. Any other value goes to processAction, which puts a JavaScript
 * snippet in the "clientJs" request attribute and forwards to "executed". Both build the script
 * from the LaunchReportsResult: failed targets give either a confirm prompt offering to edit a
 * profile or an alert listing the failures, and launched targets give a submitted-reports message
 * plus a viewer launch for foreground runs. The JSON path also returns id lists and name-to-code
 * tables for the client.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;
import org.springframework.security.core.context.SecurityContextHolder;

public class ReExecuteAction extends AbstractExtAction {

	@Override
	public ActionForward executeAction(IActionContext aContext) {
		// The literal is compared against param, so a mapping with no parameter fails here with
		// NullPointerException instead of reaching processAction.
		final String param = aContext.getMapping().getParameter();

		if(param.equals("ext.reExecute")){
			return processExtAction(aContext);
		} else {
			return processAction(aContext);
		}
	}

	/**
	 * The JSON always holds ContentNodeTypes, FailureReasonCodes, failedReports, errorMessage and
	 * clientJs. It holds rerIdsToAutoView, rerIdsToLaunchInForeground and displayMessage only when
	 * at least one target launched.
	 */
	public ActionForward processExtAction(IActionContext aContext) {
		final ReExecuteForm form = (ReExecuteForm)aContext.getForm();

		// All ids from the form are re-run in one call with the user's session context. The result
		// splits the targets into launched and not launched lists, which drive the two blocks
		// below.
		final LaunchReportsResult launchReportsResult = super.getReportService().reExecute(form.getRerId(), super.getUserRclSessionContext());
		final StringBuffer clientJs = new StringBuffer();
		final RclLocale rclLocale = super.getUserLocale();
		final JSONObject jsonResponse = new JSONObject();
		// errMessage stays empty when every target launched, but it is still sent as errorMessage.
		final StringBuffer errMessage = new StringBuffer(256);
		// Gets one entry with id, type and failureReasonCode for each target that was not
		// launched.
		JSONArray failedReports = new JSONArray();
		final MessageSource source = super.getLocalizedStrings();
		if(launchReportsResult.getTargetsNotLaunched().size() > 0 ) {
			// add fail message ...
			errMessage.append(source.getMessage("execution.failedExecutionMsg", null, rclLocale.getJavaLocale()) + "\n\n");
			LaunchReportResult eachResult = null;
			// a single report failing for a missing required parameter (code 0) offers to edit its profile
			if(launchReportsResult.getTargetsNotLaunched().size() == 1 && launchReportsResult.getFailureReasonCode() == 0) {
				final LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);
				// The node is the target itself when that target is a report profile, and
				// otherwise the target's report. Its id and the matching node type go both into
				// the confirm callback and into failedReports.
				final AbstractExecutableContentNode node = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) ? (AbstractExecutableContentNode) result.getRerTarget() : result.getRerTarget().getTargetReport();
				final ContentNodeTypeEnum nodeType;
				if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) {
					nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
				} else {
					nodeType = ContentNodeTypeEnum.REPORT;
				}
				// The failureList message takes two arguments: the target's name in the user's
				// locale and its failure reasons printed for that locale.
				errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object[]{result.getRerTarget().getName(rclLocale), result.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
				errMessage.append("\n").append(source.getMessage("execution.confirmPromptForMissingParameters", null, rclLocale.getJavaLocale()));
				// errMessage is JavaScript-escaped because it sits inside a single-quoted literal;
				// a quote in a report name, or the "\n\n" after the header, would otherwise break
				// the script. The result reads
				// if(confirm('...')){uiController.editReportProfile(id,type);}.
				clientJs.append("if(confirm('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("'))")
					.append("{uiController.editReportProfile(").append(node.getId()).append(",").append(nodeType.getValue()).append(");}");

				try{
					JSONObject failedReport = new JSONObject();
					failedReport.put("id", node.getId());
					failedReport.put("type", nodeType.getValue());
					// In this branch the overall reason code is known to be 0.
					failedReport.put("failureReasonCode", launchReportsResult.getFailureReasonCode());
					failedReports.put(failedReport);
				} catch(Exception e) {
					throw new RuntimeException(e.getMessage(),e);
				}
			} else {
				// This branch covers every other case, for example two failed targets, or one
				// target failing with a non-zero code. Each failure is appended in turn and shown
				// in one alert with no edit offer.
				Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
				while(itor.hasNext()) {
					eachResult = (LaunchReportResult)itor.next();
					errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object[]{eachResult.getRerTarget().getName(rclLocale), eachResult.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));

					try{
						final ContentNodeTypeEnum nodeType;
						if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == eachResult.getRerTarget().getTargetType()) {
							nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
						} else {
							nodeType = ContentNodeTypeEnum.REPORT;
						}

						JSONObject failedReport = new JSONObject();
						failedReport.put("id", eachResult.getRerTarget().getTargetReport().getId());
						failedReport.put("type", nodeType.getValue());
						// Entries here carry each target's own reason code rather than the overall
						// one.
						failedReport.put("failureReasonCode", eachResult.getFailureReasonCode());
						failedReports.put(failedReport);
					} catch(Exception e) {
						throw new RuntimeException(e.getMessage(),e);
					}
				}
				clientJs.append("alert('" + StringEscapeUtils.escapeJavaScript(errMessage.toString()) + "');\n");
			}
		}
		try{
			// The tables are fixed literals that let the client read type and failureReasonCode by
			// name. They have to stay in step with the values the server puts in failedReports.
			JSONObject jsonContentNodeTypeEnum = new JSONObject();
			jsonContentNodeTypeEnum.put("WIZARD_REPORT", 0);
			jsonContentNodeTypeEnum.put("REPORT", 1);
			jsonContentNodeTypeEnum.put("REPORT_GROUP", 2);
			jsonContentNodeTypeEnum.put("FOLDER", 3);
			jsonContentNodeTypeEnum.put("SOFTLINK", 4);
			jsonContentNodeTypeEnum.put("REPORT_PROFILE", 5);
			jsonContentNodeTypeEnum.put("COMPOSITE_REPORT", 6);
			jsonContentNodeTypeEnum.put("QUERY_STUDIO_REPORT", 7);
			jsonContentNodeTypeEnum.put("ANALYSIS_STUDIO_REPORT", 8);
			jsonResponse.put("ContentNodeTypes", jsonContentNodeTypeEnum);

			JSONObject jsonFailureReasonCode = new JSONObject(); 
			jsonFailureReasonCode.put("MISSING_REQUIRED_PARAMETER", 0);
			jsonFailureReasonCode.put("MULTIPLE_VALUES_FOR_SINGLE_VALUED_PARAM", 1);
			jsonFailureReasonCode.put("EXECUTE_PERMISSION_DENIED", 2);
			jsonFailureReasonCode.put("MISSING_REPORT_IN_CRN", 3);
			jsonResponse.put("FailureReasonCodes", jsonFailureReasonCode);
			jsonResponse.put("failedReports", failedReports);
			jsonResponse.put("errorMessage", errMessage);
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage(),e);
		}

		if(launchReportsResult.getTargetsLaunched().size() > 0 ) { // there are launched reports ...
			// Preferences come from the Spring Security principal, which is cast to
			// RclAuthentication; a principal of any other type causes ClassCastException.
			final RclAuthentication authentication = (RclAuthentication)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			final UserPreference userPreference = authentication.getRclUser().getPreferences();
			final StringBuffer rerAutoLaunchers = new StringBuffer();
			LaunchReportResult eachResult = null;
			// The script declares rerIdsToLaunch and pushes each foreground id. It is emitted only
			// if launchInProgressRers ends up true.
			final StringBuffer fgLaunchRerIds = new StringBuffer("var rerIdsToLaunch = new Array();");  // the foreground launch REXDS
			boolean launchInProgressRers = false;

			// displayMessage is HTML that goes into a single-quoted JS literal in
			// setServerInfoMessage and is also sent as a JSON field, so each piece is
			// JavaScript-escaped as it is appended.
			final StringBuffer displayMessage = new StringBuffer("<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportsSubmitted", null, rclLocale.getJavaLocale())) + "<ul style=\"padding:10px;list-style-type:disc;list-style-position:inside;\">");
			JSONArray rerIdsToAutoView = new JSONArray();
			JSONArray rerIdsToView = new JSONArray();
			for( Iterator itor = launchReportsResult.getTargetsLaunched().iterator(); itor.hasNext();){
				eachResult = (LaunchReportResult)itor.next();
				// Names are HTML-escaped first for the list markup, then JavaScript-escaped for
				// the enclosing literal.
				displayMessage.append("<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(eachResult.getRerTarget().getName(super.getUserLocale()))) + "</li>");
				// Foreground launches always go to rerIdsToLaunchInForeground and open the viewer
				// at once. Background launches are added to the watch list only when the user's
				// auto-launch preference is on; otherwise they are just listed.
				if(eachResult.getRerTarget().getReportExecutionInputs().getLaunchPreference().getLaunchType() == LaunchTypeEnum.FOREGROUND) {  // check if it is foreground execution
					launchInProgressRers = true;
					fgLaunchRerIds.append("rerIdsToLaunch.push(" + eachResult.getRerId() + ");");
					rerIdsToView.put(eachResult.getRerId());
				} else { // else you need to check if user has the auto-viewer turned ON , if yes, add the REXD to the watch list
					if(userPreference.isAutomaticallyLaunchReportViewer()) {
						rerAutoLaunchers.append("uiController.getFrameSetUiController().addRerToWatchlist(" + eachResult.getRerId() + ");\n");
						rerIdsToAutoView.put(eachResult.getRerId());
					}
				}
			}
			displayMessage.append("</ul></p>");
			// The auto-launch note is added whenever the preference is on, even if every launch
			// was foreground and the watch list stayed empty.
			if(userPreference.isAutomaticallyLaunchReportViewer()) {
				displayMessage.append("<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportWilAutoLaunch", null, super.getUserLocale().getJavaLocale())) + "</p>");
				clientJs.append(rerAutoLaunchers);
			}
			if(launchInProgressRers) {
				// The resulting order in clientJs is: failure prompt, watch-list calls, foreground
				// viewer launch, then the info message.
				clientJs.append(fgLaunchRerIds).append("launchReportViewer(rerIdsToLaunch);");
			}
			clientJs.append("uiController.setServerInfoMessage('" + displayMessage + "');");
			try{
				jsonResponse.put("rerIdsToAutoView",rerIdsToAutoView);
				jsonResponse.put("rerIdsToLaunchInForeground",rerIdsToView);
				jsonResponse.put("displayMessage",displayMessage);
			} catch(JSONException e) {
				throw new RuntimeException(e.getMessage(),e);
			}
		}

		try{
			// clientJs is added last so it includes the launch script built above. Writing to the
			// response and returning null leaves Struts no forward to follow.
			jsonResponse.put("clientJs",clientJs);
		 	aContext.getResponse().getWriter().write(jsonResponse.toString());
		}catch(Exception e){
			throw new RuntimeException(e.getMessage(),e);
		}

		return null;
	}

	/**
	 * Builds the same failure prompt or alert as the JSON path, but writes the submitted-reports
	 * message straight into clientJs and returns a forward.
	 */
	public ActionForward processAction(IActionContext aContext) {
		final ReExecuteForm form = (ReExecuteForm)aContext.getForm();

		final LaunchReportsResult launchReportsResult = super.getReportService().reExecute(form.getRerId(), super.getUserRclSessionContext());
		final StringBuffer clientJs = new StringBuffer();
		final RclLocale rclLocale = super.getUserLocale();
		if(launchReportsResult.getTargetsNotLaunched().size() > 0 ) {
			// add fail message ...
			final MessageSource source = super.getLocalizedStrings();
			final StringBuffer errMessage = new StringBuffer(256);
			errMessage.append(source.getMessage("execution.failedExecutionMsg", null, rclLocale.getJavaLocale()) + "\n\n");
			LaunchReportResult eachResult = null;
			// a single report failing for a missing required parameter (code 0) offers to edit its profile
			if(launchReportsResult.getTargetsNotLaunched().size() == 1 && launchReportsResult.getFailureReasonCode() == 0) {
				final LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);
				final AbstractExecutableContentNode node = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) ? (AbstractExecutableContentNode) result.getRerTarget() : result.getRerTarget().getTargetReport();
				final ContentNodeTypeEnum nodeType;
				if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) {
					nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
				} else {
					nodeType = ContentNodeTypeEnum.REPORT;
				}
				errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object[]{result.getRerTarget().getName(rclLocale), result.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
				errMessage.append("\n").append(source.getMessage("execution.confirmPromptForMissingParameters", null, rclLocale.getJavaLocale()));
				clientJs.append("if(confirm('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("'))")
					.append("{uiController.editReportProfile(").append(node.getId()).append(",").append(nodeType.getValue()).append(");}");

			} else {
				Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
				while(itor.hasNext()) {
					eachResult = (LaunchReportResult)itor.next();
					errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object[]{eachResult.getRerTarget().getName(rclLocale), eachResult.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
				}
				clientJs.append("alert('" + StringEscapeUtils.escapeJavaScript(errMessage.toString()) + "');\n");
			}
		}
		Long rerId=null;
		if(launchReportsResult.getTargetsLaunched().size() > 0 ) {
			final MessageSource source = super.getLocalizedStrings();
			// The setServerInfoMessage('<p>... call is opened here and closed by '</ul></p>');
			// after the loop. Each <li> appended in between therefore lands inside that JS string
			// literal and must be JavaScript-escaped.
			clientJs.append("uiController.setServerInfoMessage('<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportsSubmitted", null, rclLocale.getJavaLocale())) + "<ul>");
			LaunchReportResult eachResult = null;
			final StringBuffer fgLaunchRerIds = new StringBuffer("var rerIdsToLaunch = new Array();");  // the foreground launch ids
			boolean launchInProgressRers = false;
			for( Iterator itor = launchReportsResult.getTargetsLaunched().iterator(); itor.hasNext();){
				eachResult = (LaunchReportResult)itor.next();
				clientJs.append("<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(eachResult.getRerTarget().getName(super.getUserLocale()))) + "</li>");
				rerId = eachResult.getRerId();
				// Unlike the JSON path, background launches are only listed here; no watch-list
				// calls are emitted and the auto-launch preference is not read.
				if(eachResult.getRerTarget().getReportExecutionInputs().getLaunchPreference().getLaunchType() == LaunchTypeEnum.FOREGROUND) {  // check if it is foreground execution
					launchInProgressRers = true;
					fgLaunchRerIds.append("rerIdsToLaunch.push(" + eachResult.getRerId() + ");");
				}
			}
			clientJs.append("</ul></p>');");
			if(launchInProgressRers) {
				clientJs.append(fgLaunchRerIds).append("launchReportViewer(rerIdsToLaunch);");
			}
		}
		// The attribute is always set, and is an empty string when both result lists are empty.
		aContext.getRequest().setAttribute("clientJs", clientJs.toString());

		return aContext.getMapping().findForward("executed");
	}
}
