/*
 * Re-runs a single report target using execution inputs posted as XML, and answers with a
 * JavaScript snippet for the browser to run. executeAction reads the request parameters. doRun
 * parses the inputs, translates them against the stored content node, and launches the target
 * through the report service. From the launch result it builds the script: a confirm prompt, a
 * failure alert, or a success message with optional viewer and watchlist calls. The script goes
 * into the request attribute "clientJs" and is forwarded to the mapping of the same name.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Action is responsible for re-executing one or more targets during a sort request.
 */
public class SortOverrideReportExecutionAction extends AbstractRclAction {

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        String rei = aContext.getRequest().getParameter("reiXml");
        String targetId = aContext.getRequest().getParameter("targetId");

        // A missing or non-numeric targetId makes Long.parseLong throw NumberFormatException
        // before anything is launched.
        return doRun(Long.parseLong(targetId) , rei, aContext);
    }

    private ActionForward doRun(long aTargetId, String aReiXml, IActionContext aContext) {

        // The posted XML becomes the execution inputs that are both translated and passed to
        // launchReports, so the parse must succeed before any lookup.
        ReportExecutionInputs rei = new ReportExecutionInputsXmlParser().parse(aReiXml);
        // This session locale resolves localized names in the single-failure prompt and the
        // success message; the multi-failure list uses the user locale instead.
        RclLocale locale = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale();

        //Translate the RclLocals in the report execution inputs object.
        AbstractExecutableContentNode sourceReport =
            (AbstractExecutableContentNode)super.getContentManagementService().getContentNode(Long.valueOf(aTargetId));
        // The inputs are translated against the node fetched by the same target id that is
        // launched, so the translation matches the report actually run.
        rei.translateIfNeccessary(sourceReport);

        // Exactly one id is submitted, into the current user's root private folder path; the
        // result splits targets into launched and not launched lists.
        LaunchReportsResult launchReportsResult = super.getReportService().launchReports(
            new Long[]{Long.valueOf(aTargetId)},
            aContext.getCurrentUser().getRootPrivateRerFolderPath(),
            rei,
            aContext.getCurrentUser(),
            RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());

        // The script starts empty and stays empty if the result lists neither launched nor failed
        // targets.
        StringBuffer clientJs = new StringBuffer(256);
        MessageSource source = getLocalizedStrings();

        //Notify the user of any failures
        if(launchReportsResult.getTargetsNotLaunched().size() > 0) {

            //Some targets may have failed.  Generate an error message.
            StringBuffer errMessage = new StringBuffer(256);
            errMessage.append(source.getMessage(
                "execution.failedExecutionMsg", null,
                super.getUserLocale().getJavaLocale())).append("\n\n");

            LaunchReportResult eachResult = null;

            //If the target report is missing parameters, display a more user friendly error.
            if(launchReportsResult.getTargetsNotLaunched().size() == 1 &&
                launchReportsResult.getFailureReasonCode() == 0) {
                LaunchReportResult result =
                    launchReportsResult.getTargetsNotLaunched().get(0);
                // For a report profile target the target itself is the node to edit; otherwise its
                // underlying report is used.
                AbstractExecutableContentNode node = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) ? (AbstractExecutableContentNode) result.getRerTarget() : result.getRerTarget().getTargetReport();

                ContentNodeTypeEnum nodeType = null;
                // The node type value is sent to the client together with the node id, so it must
                // match the choice made for node just above.
                if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) {
                    nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
                } else {
                    nodeType = ContentNodeTypeEnum.REPORT;
                }

                //Display a prompt to the user to open up the report profile.
                errMessage.append(source.getMessage(
                    "execution.failedExecutionMsg.failureList",
                        new Object[]{result.getRerTarget().getName(locale), result.getTestResult().prettyPrintFailureReasons(super.getUserLocale())},
                    super.getUserLocale().getJavaLocale()));
                errMessage.append("\n").append(source.getMessage("execution.confirmPromptForMissingParameters", null,
                    super.getUserLocale().getJavaLocale()));

                // The message is JavaScript-escaped because it sits inside a single-quoted string
                // literal; if the user confirms, the client opens the editor for that node id and
                // type.
                clientJs.append("if(confirm('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString()))
                    .append("'))").append("{uiController.editReportProfile(")
                    .append(node.getId())
                    .append(",")
                    .append(nodeType.getValue()).append(");}");

          //Any other failure is reported with a plain error dialog.
          } else {
                //Put together an error message listing all the targets that failed to execute.
                Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
                while(itor.hasNext()) {

                    // Each failed target adds one formatted line with its name and pretty-printed
                    // failure reasons, all after the same heading message.
                    eachResult = (LaunchReportResult)itor.next();
                    errMessage.append(source.getMessage(
                        "execution.failedExecutionMsg.failureList",
                            new Object[]{
                                eachResult.getRerTarget().getName(super.getUserLocale()),
                                eachResult.getTestResult().prettyPrintFailureReasons(super.getUserLocale())},
                            super.getUserLocale().getJavaLocale()));
                }
                // The alert shows every failure; the newline ends the statement before any later
                // script.
                clientJs.append("alert('")
                    .append(StringEscapeUtils.escapeJavaScript(errMessage.toString()))
                    .append("');\n");
            }
        }

        // When at least one target launched, the buffer is replaced below, so any failure script
        // built above is not sent; only the success script reaches the client.
        if(launchReportsResult.getTargetsLaunched().size() > 0) {
        	// Only the first launched entry's rerId is used for the viewer, the watchlist and
        	// nothing else.
        	final Long rerId = launchReportsResult.getTargetsLaunched()
        	        .get(0).getRerId();

            // The report name is HTML-escaped first and then JavaScript-escaped, because it lands
            // as HTML markup inside a single-quoted JavaScript string.
            StringBuffer displayMessage = new StringBuffer(
            		"<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage(
	                	"folderContents.reportsSubmitted", null,
	                super.getUserLocale().getJavaLocale()))
                + "<ul><li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(sourceReport.getName(locale))) + "</li></ul></p>");

            //Display the report viewer to the user, if requested.
            clientJs = new StringBuffer();
            // A foreground launch opens the viewer at once for the new rerId, before any
            // preference-driven steps.
            if(rei.getLaunchPreference().getLaunchType() == LaunchTypeEnum.FOREGROUND) {
            	clientJs.append("launchReportViewer([").append(rerId).append("]);");
            }

            // The user's preferences come from the security context principal, which must be an
            // RclAuthentication or the cast fails.
            RclAuthentication authentication = (RclAuthentication)
                SecurityContextHolder.getContext().getAuthentication().getPrincipal();
            final UserPreference userPreference = authentication.getRclUser().getPreferences();

            //Handle user preferences to automatically launch viewer upon completion.
            if(userPreference.isAutomaticallyLaunchReportViewer()) {
                displayMessage.append("<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage(
                        "folderContents.reportWilAutoLaunch", null,
                    super.getUserLocale().getJavaLocale()))
                    + "</p>");
                // With auto-launch on, the rerId is watched and the window closes after a wait, in
                // that order.
                clientJs.append("uiController.addRerToWatchlist(" + rerId + ");\n");
            	clientJs.append("uiController.closeWindowAfterWait();\n");
            }

            // Every piece of displayMessage was escaped or is fixed markup without quotes, so it
            // can be placed between the single quotes unchanged.
            clientJs.append("\n uiController.setServerInfoMessage('")
                .append(displayMessage).append("');");
        }

        // The attribute and the forward share the name "clientJs"; the success path or the failure
        // path fills it, or it stays empty.
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("clientJs");
    }
}
