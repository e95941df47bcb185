/*
 * Launches a report, report profile or softlink that was reached through a deep link.
 * executeAction uses the mapping parameter to pick one of two paths. The display path loads the
 * node and fills the shared form with its execution inputs, save location and prompt details, then
 * either forwards to a custom prompt page or runs at once. The gesture path parses the inputs XML
 * posted back from that page, then either runs or closes the window. Both run paths end in doRun,
 * which launches through the report service and answers with a forward to the report view or with
 * client JavaScript.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class DeepLinkContentNodeAction extends AbstractRclAction {
    private static final Log log = LogFactory.getLog(DeepLinkContentNodeAction.class);
    @Override
    public ActionForward executeAction(IActionContext aContext){
        // The form is flagged as coming from a deep link and stored as the reiForm request
        // attribute, so every view rendered afterwards reads this same instance.
        DeepLinkContentNodeForm form = (DeepLinkContentNodeForm) aContext.getForm();
        form.setFromDeepLinkAction(true);
        aContext.getRequest().setAttribute("reiForm", form);
        String mappingParam = aContext.getMapping().getParameter();
        // Only the deepLinkReportProfile mapping forces the launch node type to report profile
        // before displaying. Every other mapping parameter is treated as a post-back from the
        // prompt page.
        if ("deepLinkReportProfile".equals(mappingParam)){
            form.setLaunchNodeType(ContentNodeTypeEnum.REPORT_PROFILE.getValue());
            return displayEditReiDialog(aContext);
        }else{
            return processEditReiDialogGestures(aContext);
        }        
    }
    
    /**
     * Expects the form's launch node type and launch node id to be populated. Any type other than
     * softlink, report profile, report or wizard report raises IllegalStateException.
     */
    private ActionForward displayEditReiDialog(IActionContext aContext){
        DeepLinkContentNodeForm form = (DeepLinkContentNodeForm) aContext.getForm();
        ContentNodeTypeEnum nodeType = form.getLaunchNodeTypeAsEnum();
        //loads the profile, softLink, or report
        IContentNode selectedNode = null;
        AbstractExecutableContentNode targetProfile = null;
        IReportExecutionRequestTarget target = null;
        // For a softlink, the executable target is the profile it points at, so the target id is
        // that profile's id. The selected node, which decides the save folder, is the softlink
        // itself. The target type set here is overwritten further down by the selected node's own
        // type.
        if ( ContentNodeTypeEnum.SOFTLINK.equals(nodeType)){
            SoftLink softLink = super.getContentManagementService().getSoftLinkById(form.getLaunchNodeId());
            selectedNode = softLink;
            targetProfile = softLink.getTargetProfile();
            form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
            form.setTargetId(softLink.getTargetProfile().getId());
        }else if( ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType)){
            ReportProfile profile = super.getContentManagementService().getReportProfileById(form.getLaunchNodeId());
            selectedNode = profile;
            targetProfile = profile;
            form.setTargetId(profile.getId());
        }else if  (ContentNodeTypeEnum.REPORT.equals(nodeType) || ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType)  ){
            Report targetReport = super.getContentManagementService().getReportById(form.getLaunchNodeId());
            selectedNode = targetReport;
            targetProfile = targetReport;
            form.setTargetId(targetReport.getId());
        }else{
            throw new IllegalStateException("supplied launchNodeType [" + nodeType +"] is not supported");
        }
        form.setSaveToFolderId(selectedNode.getParentFolder().getId());     
        //for private content, use the prototype folder's path when there is one
        String saveToFolderPath  = selectedNode.getParentFolder().getPath();
        form.setPrivateProfile(false);
        // StringUtils.contains returns false when either path is null. For example, a parent path
        // /private/u7/sales contains the user's private root /private/u7, so the profile is marked
        // private. The save path then becomes the prototype folder's path if there is one, and
        // otherwise stays the private path.
        if ( StringUtils.contains(selectedNode.getParentFolder().getPath(), aContext.getCurrentUser().getRootPrivateContentFolderPath())){
            if (selectedNode.getParentFolder().getPrototypeFolder() != null ) {
                saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
            }
            form.setPrivateProfile(true);
        }
        form.setSaveToFolderPath(saveToFolderPath);
        form.setTargetType(selectedNode.getNodeType().getName());
        // Each node kind loaded above is used from here on through IReportExecutionRequestTarget.
        // The form receives both the node's current inputs and its defaults.
        form.setReportExecutioninputs(((IReportExecutionRequestTarget)targetProfile).getReportExecutionInputs());
        //ensure min output preferences 
        ((IReportExecutionRequestTarget)targetProfile).getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();
        // This runs after ensureMinimalOutputPreferences, so the defaults handed to the form
        // already carry those minimal preferences.
        form.setDefaultReportExecutioninputs(((IReportExecutionRequestTarget)targetProfile).getDefaultReportExecutionInputs());
        RclLocale locale = getUserLocale();
        form.setTargetName(((IReportExecutionRequestTarget)targetProfile).getName(locale));
        // The suggested new profile name is the localized target name plus a dash separator; for
        // example, a target named Sales yields "Sales - ".
        form.setSaveAsNewProfileName(((IReportExecutionRequestTarget)targetProfile).getName(locale) + " - ");
        // displayEditReiDialog is reached only from the deepLinkReportProfile branch, so the
        // recorded entry point is that parameter.
        form.setInitialEntryPoint(aContext.getMapping().getParameter());
        form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
        // determine if targetProfile  has custom prompt 
        form.setHasCustomPrompt(((IReportExecutionRequestTarget)targetProfile).getTargetReport().hasCustomPrompt());
        // With a custom prompt, the request stops at the params page, which receives the prompt
        // URL and the parameter info. Without one, the inputs already on the form are launched at
        // once with aSkipPrompts set to true.
        if (form.isHasCustomPrompt()){
            CustomPromptAssociation customPromptAssociation = ((IReportExecutionRequestTarget)targetProfile).getTargetReport().getCustomPromptAssociation();    
            //map parameter names for the prompt screen
            customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());
            //build url
            form.setCustomPromptUrl( customPromptAssociation.getCustomPrompt().getActionPath()
                                                                                                                + "?reportId="
                                                                                                                + ((IReportExecutionRequestTarget)targetProfile).getTargetReport().getId()
                                                                                                                + "&"
                                                                                                                + customPromptAssociation.getExtraPromptParams());
            form.setReportParameterInfo(((IReportExecutionRequestTarget)targetProfile).getTargetReport().getParameterInfo());
            return aContext.getMapping().findForward("params");
        }
        else {
            //no custom prompt, run it directly
            form.setCustomPromptUrl(null);
            return doRun(aContext, true);   
        }            
        
    }
    
    /**
     * Handles the post-back from the prompt page. The inputs and the default inputs arrive as XML
     * strings and are parsed into new objects that replace what the form held. The target node is
     * then reloaded using the posted target id.
     */
    private ActionForward processEditReiDialogGestures(IActionContext aContext){
        DeepLinkContentNodeForm form =(DeepLinkContentNodeForm) aContext.getForm();
        ReportExecutionInputs updatedRei = new ReportExecutionInputsXmlParser().parse(form.getReiXml());
        form.setReportExecutioninputs(updatedRei);
        ReportExecutionInputs savedDefaultRei = new ReportExecutionInputsXmlParser().parse(form.getDefaultReiXml());
        form.setDefaultReportExecutioninputs(savedDefaultRei);
        AbstractExecutableContentNode targetNode = (AbstractExecutableContentNode) super.getContentManagementService().getContentNode(form.getTargetId());
        Report targetReport = targetNode.getTargetReport();

        // Report details are copied to the form only when the node has a target report;
        // getCrnReport is given the ADF service account facade.
        if(targetReport != null) {         
            form.setCrnReport(targetReport.getCrnReport(super.getAdfServiceAccountCrnFacade()));
            form.setTargetReport(targetReport);
            form.setReportParameterInfo(targetReport.getParameterInfo());
        }
        log.debug("processing view gesture [" + form.getViewGesture() + "]");
        // Only the gestures run and cancel are accepted. run launches with aSkipPrompts false, so
        // on success the browser is redirected to the report viewer. cancel closes the window, and
        // any other gesture raises RuntimeException.
        if(form.getViewGesture().equals("run")) { 
            return doRun(aContext, false); 
        }else if(form.getViewGesture().equals("cancel")) { 
            return aContext.getMapping().findForward("closeWindow"); 
        }else {
            throw new RuntimeException("don't know how to handle view gesture [" + form.getViewGesture() + "]");
        }        
    }
    
    /**
     * Launches the form's inputs against the single target id and turns the outcome into a
     * forward. aSkipPrompts decides how a launched request is shown: true forwards to showReport
     * with a rerId request attribute, and false answers with JavaScript that redirects to the
     * report viewer. When nothing was launched, the clientJs forward carries the failure script.
     */
    private ActionForward doRun(IActionContext aContext, boolean aSkipPrompts) {
        //launch reportExecutionRequest
        DeepLinkContentNodeForm form =(DeepLinkContentNodeForm) aContext.getForm();
        ReportExecutionInputs  rei = form.getReportExecutioninputs();
        RclLocale locale = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale();
        Long targetId  =  form.getTargetId();
        // The target node is loaded again here instead of being taken from the form, and the
        // inputs are translated against it before the launch. It is also the node offered for
        // editing when a report-profile launch fails.
        AbstractExecutableContentNode sourceReport = (AbstractExecutableContentNode) getContentManagementService().getContentNode(targetId);

        rei.translateIfNeccessary(sourceReport);
     
        // A one-element id array is sent. The new request is filed under the user's root private
        // request folder path and uses the current thread's session context.
        LaunchReportsResult launchReportsResult = super.getReportService().launchReports(new Long[] {targetId},
                                                                                                                                                aContext.getCurrentUser().getRootPrivateRerFolderPath(),
                                                                                                                                                rei,
                                                                                                                                                aContext.getCurrentUser(),
                                                                                                                                                RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());
        StringBuffer clientJs = new StringBuffer(256);
        if(launchReportsResult.getTargetsNotLaunched().size() > 0) {
            StringBuffer errMessage = new StringBuffer(256);
            MessageSource source = getLocalizedStrings();
            errMessage.append(source.getMessage("execution.failedExecutionMsg", null, getUserLocale().getJavaLocale())).append("\n\n");
            LaunchReportResult eachResult = null;
            // A single failure with failure reason code 0 gets a confirm dialog that offers to
            // open the target for editing. Any other failure set, including a single failure with
            // a non-zero code, gets a plain alert that lists each failed target with its reasons.
            if(launchReportsResult.getTargetsNotLaunched().size() == 1 && launchReportsResult.getFailureReasonCode() == 0) {
                LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);                
                // The edit call uses the failed target's report id, or the launched node's id for
                // a REPORT_PROFILE target type. The node type is report
                // profile only for a REPORT_PROFILE target type, otherwise report.
                AbstractExecutableContentNode node = result.getRerTarget().getTargetReport();
                ContentNodeTypeEnum nodeType = null;
                if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()){
                    nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
                    node = sourceReport;
                }else{
                    nodeType = ContentNodeTypeEnum.REPORT;
                }            
                errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList",
                                                                                                                                        new Object[] {
                                                                                                                                            result.getRerTarget().getName(locale),
                                                                                                                                            result
                                                                                                                                                .getTestResult()
                                                                                                                                                .prettyPrintFailureReasons(getUserLocale())
                                                                                                                                        }, getUserLocale().getJavaLocale()));
                errMessage.append("\n").append(
                                                                                                                          source.getMessage("execution.confirmPromptForMissingParameters", null,
                                                                                                                                                            getUserLocale().getJavaLocale()));
                // The message is escaped to fit inside a single-quoted JavaScript string. For a
                // report profile node with id 15, the script is
                // if(confirm('msg')){uiController.editReportProfile(15,v);}, where v is that node
                // type's getValue().
                clientJs.append("if(confirm('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("'))").append(
                                                                                                                                                                                              "{uiController.editReportProfile(").append(node.getId()).append(
                                                                                                                                                                                                                                                                                                     ",").append(
                                                                                                                                                                                                                                                                                                                     nodeType.getValue()).append(
                                                                                                                                                                                                                                                                                                                                                                             ");}");
            }
            else {
                // Each failed target appends one failure-list message built from its name and its
                // pretty-printed reasons, and all of them go into a single alert.
                Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
                while(itor.hasNext()) {
                    eachResult = (LaunchReportResult) itor.next();
                    errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList",
                                                                                                                                            new Object[] {
                                                                                                                                                eachResult.getRerTarget().getName(getUserLocale()),
                                                                                                                                                eachResult
                                                                                                                                                    .getTestResult()
                                                                                                                                                    .prettyPrintFailureReasons(getUserLocale())
                                                                                                                                            }, getUserLocale().getJavaLocale()));
                }
                clientJs.append("alert('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("');\n");
            }
        }
        if(launchReportsResult.getTargetsLaunched().size() > 0) 
        {
            // Only the first launched request's id is used.
            Long rerId = launchReportsResult.getTargetsLaunched().get(0).getRerId();
            //aSkipPrompts = false, launch Report Viewer
            if(aSkipPrompts){
                // This branch returns before clientJs is stored, so any failure script built above
                // is not sent.
                aContext.getRequest().setAttribute("rerId", rerId);
                return aContext.getMapping().findForward("showReport");
            }else{
                
                // The buffer is replaced rather than appended to, so the failure messages built
                // above are discarded and the response only redirects. For example, context path
                // /rcl and rerId 88 give document.location =
                // '/rcl/secure/actions/launchReportViewer.do?rerIds=88';
                clientJs = new StringBuffer();
                clientJs.append("\n document.location = '" + aContext.getRequest().getContextPath() + "/secure/actions/launchReportViewer.do?rerIds=" + rerId + "';");
             }    
        }
        
        // This is reached when nothing was launched or after the redirect script was built. When
        // there are neither failures nor launches, the attribute is an empty string.
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("clientJs");
    }

    
}
