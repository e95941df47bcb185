/*
 * Launches the reports for the node in the form and tells the client what happened, in one of two
 * shapes chosen by the mapping parameter. For "ext.execute" it writes a JSON body straight to the
 * response. For any other parameter it puts a JavaScript string in a request attribute for the
 * "executed" forward. Both paths make the same report-service call and then handle three parts of
 * the result in turn. Targets not launched become an error message, with an edit prompt when
 * exactly one failed for reason code 0. Launched targets become a submitted list plus launch
 * instructions chosen by launch type and user preference, and browser launches become URLs
 * carrying the CAM passport id.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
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
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Implementation of execute reports action
 */
public class ExecuteReportsAction extends AbstractExtAction {

	private static final Log log = LogFactory.getLog(ExecuteReportsAction.class);
	
	@Override
	public ActionForward executeAction(IActionContext aContext) {
		// Only the exact string "ext.execute" selects the JSON path; every other parameter value
		// takes the forward path.
		String parameter = aContext.getMapping().getParameter();
		if (parameter.equals("ext.execute"))
			return processExtAction(aContext);
		else 
			return processAction(aContext);
	}
	
	/**
	 * Implementation of execute reports Ext Action
	 * @param aContext the action context
	 * @return null, the JSON response is written directly
	 */
	public ActionForward processExtAction(IActionContext aContext) {
		MessageSource source = getLocalizedStrings();
		ExecuteReportsForm form = (ExecuteReportsForm)aContext.getForm();

		RclLocale rclLocale = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale();
		// This is the same launch call as in processAction. The result splits targets into not
		// launched, launched and browser launches, each handled in its own block below.
		LaunchReportsResult launchReportsResult = super.getReportService().launchReports(
				form.getNodeId(), aContext.getCurrentUser().getRootPrivateRerFolderPath(), 
				null,  aContext.getCurrentUser(), 
				RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), 
				ReportExecutionTypeEnum.INTERACTIVE, "adf.executeReportsAction", null, null, null);
		
		// clientJs gathers script for the client to run; on this path it travels inside the JSON
		// under "clientJs", next to the structured fields.
		StringBuffer clientJs = new StringBuffer();
		JSONObject jsonResponse = new JSONObject();
		
		StringBuffer errMessage = new StringBuffer(256);
		JSONArray failedReports = new JSONArray();
		
		// errMessage starts with the localized heading and a blank line, and each failed target
		// then adds one formatted line.
		if(launchReportsResult.getTargetsNotLaunched().size()>0){
			
			errMessage.append(source.getMessage("execution.failedExecutionMsg", null, rclLocale.getJavaLocale()) +"\n\n");
			
			LaunchReportResult eachResult = null;
			
			// A single report that failed for missing required parameters: offer to edit it
			if(launchReportsResult.getTargetsNotLaunched().size()==1 && launchReportsResult.getFailureReasonCode() == 0){
		
				// Reason code 0 is listed as MISSING_REQUIRED_PARAMETER in the table below. For a
				// report-profile target the target itself is the node to edit; otherwise its
				// underlying report is. nodeType records which, so the client's editReportProfile
				// call gets a matching id and type.
				LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);
				AbstractExecutableContentNode node = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) ? (AbstractExecutableContentNode) result.getRerTarget() : result.getRerTarget().getTargetReport();
				ContentNodeTypeEnum nodeType; 
				
				if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType())
					nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
				else
					nodeType = ContentNodeTypeEnum.REPORT;
				
				errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object [] {result.getRerTarget().getName(rclLocale), result.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
				errMessage.append("\n").append(source.getMessage("execution.confirmPromptForMissingParameters", null, rclLocale.getJavaLocale()));
				// The message is escaped for JavaScript before it goes inside single quotes, so
				// quotes and newlines in localized text or report names keep the script intact.
				// Confirming opens the editor for that node.
				clientJs.append("if(confirm('")
						.append(StringEscapeUtils.escapeJavaScript(errMessage.toString()))
						.append("'))")
						.append("{uiController.editReportProfile(").append(node.getId()).append(",").append(nodeType.getValue()).append(");}");
				
				try{
					JSONObject failedReport = new JSONObject();
					
					// The single-failure case still adds one entry to failedReports, so a JSON
					// client can react without running clientJs.
					failedReport.put("id", node.getId());
					failedReport.put("type", nodeType.getValue());
					failedReport.put("failureReasonCode", launchReportsResult.getFailureReasonCode());
					
					failedReports.put(failedReport);
				}catch (Exception e) {
					throw new RuntimeException (e.getMessage(), e);
				}
				
			}else{
				
				// Each failed target adds a message line and a failedReports entry. Every entry
				// carries the result-wide failure reason code, not a per-target one.
				Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
				
				while (itor.hasNext()) {
					eachResult = (LaunchReportResult)itor.next();
					errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object [] {eachResult.getRerTarget().getName(rclLocale), eachResult.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
					
					try{
						
						ContentNodeTypeEnum nodeType; 

						if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == eachResult.getRerTarget().getTargetType())
							nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
						else
							nodeType = ContentNodeTypeEnum.REPORT;
						
						JSONObject failedReport = new JSONObject();
						
						// The id here always comes from getTargetReport(), while type still
						// follows the target type.
						failedReport.put("id", eachResult.getRerTarget().getTargetReport().getId());
						failedReport.put("type", nodeType.getValue());
						failedReport.put("failureReasonCode", launchReportsResult.getFailureReasonCode());
						
						failedReports.put(failedReport);
					}catch (Exception e) {
						throw new RuntimeException (e.getMessage(), e);
					}
				}
				// All failures are shown together in one alert.
				clientJs.append("alert('" + StringEscapeUtils.escapeJavaScript(errMessage.toString()) + "');\n");
			}

			try{

				// The client reads the numeric "type" and "failureReasonCode" values against these
				// name-to-code tables. They are meaningful only while they agree with
				// ContentNodeTypeEnum.getValue() and the service's reason codes.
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
			}catch (Exception e) {
				throw new RuntimeException (e.getMessage(), e);
			}
		}
	
		if(launchReportsResult.getTargetsLaunched().size()>0){

			// The authenticated principal is cast to RclAuthentication. Its user's preferences
			// decide whether runs are opened in the viewer automatically.
			RclAuthentication authentication = (RclAuthentication)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			UserPreference userPreference = authentication.getRclUser().getPreferences();
			
			StringBuffer rerAutoLaunchers = new StringBuffer();
			LaunchReportResult eachResult = null;
			
			StringBuffer fgLaunchRerIds = new StringBuffer("var rerIdsToLaunch = new Array();");
			boolean launchInProgressRers = false;
			
			String localized = source.getMessage("folderContents.reportsSubmitted", null, rclLocale.getJavaLocale());
			// The heading is escaped for JavaScript because displayMessage ends up inside a
			// single-quoted script string; it is also sent as HTML in the JSON.
			StringBuffer displayMessage = new StringBuffer("<p>" + StringEscapeUtils.escapeJavaScript(localized) + "<ul style=\"padding:10px;list-style-type:disc;list-style-position:inside;\">");
			
			JSONArray rerIdsToAutoView = new JSONArray();
			JSONArray rerIdsToView = new JSONArray();
			JSONArray cognosRerIdsToView = new JSONArray();
			
			Iterator itor = launchReportsResult.getTargetsLaunched().iterator();
			while (itor.hasNext()) {
				
				eachResult = (LaunchReportResult)itor.next();
				// Names are HTML-escaped first and then JavaScript-escaped, because the text is
				// shown as HTML and carried inside a quoted script string.
				displayMessage.append("<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(eachResult.getRerTarget().getName(getUserLocale()))) + "</li>");
				
				// The launch type picks one bucket per run. FOREGROUND runs are pushed for an
				// immediate viewer launch and listed as rerIdsToLaunchInForeground. COGNOS_VIEWER
				// runs get a watchlist script line and go into cognosRerIdsToView. Other runs go
				// into rerIdsToAutoView only when the preference is on. For example, run 7 as
				// FOREGROUND and run 8 as COGNOS_VIEWER yield "rerIdsToLaunch.push(7);" and
				// "addRerToWatchlist(8);".
				if(eachResult.getRerTarget().getReportExecutionInputs().getLaunchPreference().getLaunchType()==LaunchTypeEnum.FOREGROUND){
					launchInProgressRers = true;
					fgLaunchRerIds.append("rerIdsToLaunch.push(" + eachResult.getRerId() + ");\n");
					rerIdsToView.put(eachResult.getRerId());
				}else if (eachResult.getRerTarget().getReportExecutionInputs().getLaunchPreference().getLaunchType()==LaunchTypeEnum.COGNOS_VIEWER) {
					rerAutoLaunchers.append("uiController.getFrameSetUiController().addRerToWatchlist(" + eachResult.getRerId() + ");\n");
					cognosRerIdsToView.put(eachResult.getRerId());
				}else if(userPreference.isAutomaticallyLaunchReportViewer()){
					rerIdsToAutoView.put(eachResult.getRerId());
				}
			}
			
			displayMessage.append("</ul></p>");
			
			// The watchlist script reaches clientJs only with the auto-launch preference on,
			// though cognosRerIdsToView is filled either way.
			if(userPreference.isAutomaticallyLaunchReportViewer()){
				displayMessage.append("<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportWilAutoLaunch", null, getUserLocale().getJavaLocale())) + "</p>");
				clientJs.append(rerAutoLaunchers);
			}
	
			// rerIdsToLaunch is declared and passed to launchReportViewer only when at least one
			// FOREGROUND run exists.
			if(launchInProgressRers)
				clientJs.append(fgLaunchRerIds).append("launchReportViewer(rerIdsToLaunch);");
			
			// displayMessage is placed between quotes without further escaping; its parts were
			// escaped as they were appended.
			clientJs.append("uiController.setServerInfoMessage('" + displayMessage + "');");
			
			try{
				jsonResponse.put("rerIdsToAutoView", rerIdsToAutoView);
				jsonResponse.put("cognosRerIdsToView", cognosRerIdsToView);
				jsonResponse.put("rerIdsToLaunchInForeground", rerIdsToView);
				jsonResponse.put("displayMessage", displayMessage);
			}catch (JSONException e) {
				throw new RuntimeException (e.getMessage(), e);
			}
		}
	
		if(launchReportsResult.hasBrowserLaunches()){
			Iterator executeUrlIterator = launchReportsResult.getTargetsToLaunchInBrowser().iterator();
			JSONArray jsonArray = new JSONArray(); 
			while(executeUrlIterator.hasNext()){
				String eachUrl = (String)executeUrlIterator.next();
				// Each browser URL gets the CAM passport id appended as an extra query parameter.
				jsonArray.put(eachUrl + "&m_passportID=" + aContext.getCrnFacade().getCamPassportId());
			}
	
			try{
				jsonResponse.put("windowsToOpen",jsonArray);
				// Only the first warm-up URL is sent, and only when the list is non-empty.
				if(launchReportsResult.getWarmUpUrls() != null && launchReportsResult.getWarmUpUrls().size()>0)
					jsonResponse.put("warmUpUrl",launchReportsResult.getWarmUpUrls().get(0) + "&m_passportID=" + aContext.getCrnFacade().getCamPassportId());
			}catch (Exception e) {
				throw new RuntimeException (e.getMessage(), e);
			}
		}
				
		try{
			jsonResponse.put("clientJs", clientJs);
			// The whole JSON object is written as one string. Returning null keeps Struts from
			// forwarding, since the body is already written.
			aContext.getResponse().getWriter().write(jsonResponse.toString());
		}catch (Exception e) {
			throw new RuntimeException (e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Implementation of execute reports action
	 * @param aContext the action context
	 * @return the "executed" forward
	 */
	public ActionForward processAction(IActionContext aContext) {
		MessageSource source = getLocalizedStrings();
		ExecuteReportsForm form = (ExecuteReportsForm)aContext.getForm();

		RclLocale rclLocale = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale();
		// This is the same launch as the JSON path, but everything below ends up as script text
		// only.
		LaunchReportsResult launchReportsResult = super.getReportService().launchReports(
				form.getNodeId(), aContext.getCurrentUser().getRootPrivateRerFolderPath(), 
				null,  aContext.getCurrentUser(), 
				RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), 
				ReportExecutionTypeEnum.INTERACTIVE, "adf.executeReportsAction", null, null, null);
		StringBuffer clientJs = new StringBuffer();
		
		if(launchReportsResult.getTargetsNotLaunched().size()>0){
			
			StringBuffer errMessage = new StringBuffer(256);
			errMessage.append(source.getMessage("execution.failedExecutionMsg", null, rclLocale.getJavaLocale()) +"\n\n");
			
			LaunchReportResult eachResult = null;
			
			// A single report that failed for missing required parameters: offer to edit it
			if(launchReportsResult.getTargetsNotLaunched().size()==1 && launchReportsResult.getFailureReasonCode() == 0){
		
				// This matches the JSON path's single-failure branch but builds no failedReports
				// entry; only the confirm script is produced.
				LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);
				AbstractExecutableContentNode node = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) ? (AbstractExecutableContentNode) result.getRerTarget() : result.getRerTarget().getTargetReport();
				ContentNodeTypeEnum nodeType; 
				
				if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType())
					nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
				else
					nodeType = ContentNodeTypeEnum.REPORT;
				
				errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object [] {result.getRerTarget().getName(rclLocale), result.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
				errMessage.append("\n").append(source.getMessage("execution.confirmPromptForMissingParameters", null, rclLocale.getJavaLocale()));
				clientJs.append("if(confirm('")
						.append(StringEscapeUtils.escapeJavaScript(errMessage.toString()))
						.append("'))")
						.append("{uiController.editReportProfile(").append(node.getId()).append(",").append(nodeType.getValue()).append(");}");
				
			}else{
				
				// Every failure adds one line, and all of them are shown in a single alert.
				Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
				
				while (itor.hasNext()) {
					eachResult = (LaunchReportResult)itor.next();
					errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object [] {eachResult.getRerTarget().getName(rclLocale), eachResult.getTestResult().prettyPrintFailureReasons(rclLocale)}, rclLocale.getJavaLocale()));
				}
				clientJs.append("alert('" + StringEscapeUtils.escapeJavaScript(errMessage.toString()) + "');\n");
			}
		}
	
		if(launchReportsResult.getTargetsLaunched().size()>0){

			RclAuthentication authentication = (RclAuthentication)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			UserPreference userPreference = authentication.getRclUser().getPreferences();
			
			StringBuffer rerAutoLaunchers = new StringBuffer();
			LaunchReportResult eachResult = null;
			
			StringBuffer fgLaunchRerIds = new StringBuffer("var rerIdsToLaunch = new Array();");
			boolean launchInProgressRers = false;
			
			StringBuffer displayMessage = new StringBuffer("<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportsSubmitted", null, rclLocale.getJavaLocale())) + ":<ul>");
			
			Iterator itor = launchReportsResult.getTargetsLaunched().iterator();
			Long rerId = null;
			while (itor.hasNext()) {
				eachResult = (LaunchReportResult)itor.next();
				displayMessage.append("<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(eachResult.getRerTarget().getName(getUserLocale()))) + "</li>");
				rerId = eachResult.getRerId();

				// On this path FOREGROUND and the auto-launch preference are checked
				// independently. With the preference on, a foreground run is both launched and
				// watchlisted, and COGNOS_VIEWER has no branch of its own.
				if(eachResult.getRerTarget().getReportExecutionInputs().getLaunchPreference().getLaunchType()==LaunchTypeEnum.FOREGROUND) {
					launchInProgressRers = true;
					fgLaunchRerIds.append("rerIdsToLaunch.push(" + eachResult.getRerId() + ");\n");
				}

				if(userPreference.isAutomaticallyLaunchReportViewer())
					rerAutoLaunchers.append("uiController.getFrameSetUiController().addRerToWatchlist(" + eachResult.getRerId() + ");\n");
			}
			displayMessage.append("</ul></p>");
			
			if(userPreference.isAutomaticallyLaunchReportViewer()){
				displayMessage.append("<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportWilAutoLaunch", null, getUserLocale().getJavaLocale())) + "</p>");
				clientJs.append(rerAutoLaunchers);
			}
	
			if(launchInProgressRers)
				clientJs.append(fgLaunchRerIds).append("launchReportViewer(rerIdsToLaunch);");
			
			// The submitted list is shown through setServerInfoMessage, quoted like in the JSON
			// path.
			clientJs.append("uiController.setServerInfoMessage('" + displayMessage + "');");
		}
	
		if(launchReportsResult.hasBrowserLaunches()){
			Iterator executeUrlIterator = launchReportsResult.getTargetsToLaunchInBrowser().iterator();
			while(executeUrlIterator.hasNext()){
				String eachUrl = (String)executeUrlIterator.next();			
				// Each browser launch becomes a window.open call with the passport id appended.
				clientJs.append("window.open('" + eachUrl + "&m_passportID=" + aContext.getCrnFacade().getCamPassportId() + "','','');");
			}
		}

		// The script reaches the view only through this request attribute, which the "executed"
		// forward then reads.
		aContext.getRequest().setAttribute("clientJs", clientJs.toString());
		return aContext.getMapping().findForward("executed");
	}
}
