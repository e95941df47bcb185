/*
 * Drives a multi-step web dialog for editing the execution inputs of a report, a report profile, a
 * soft link's target profile, or an anonymous report. executeAction routes by mapping parameter.
 * Two entry points fill the shared form, either from a stored content node or from an existing
 * execution request, and forward to "params" or "outputs". Every other request is a gesture posted
 * back by the dialog: it reparses the inputs XML, then moves to another step or saves, saves as a
 * new profile, runs, shows generated SQL, or closes. The targetType and targetId written at
 * display time decide which lookups the later gestures make. Results reach the browser as a
 * forward, or as a JavaScript snippet held in the "clientJs" request attribute.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.crn.CrnDataSource;
import com.zennoza.rcl.crn.CrnDataSourceConnection;
import com.zennoza.rcl.crn.CrnDataSourceSignon;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.CreateReportProfileResult;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.springframework.context.MessageSource;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Holds no per-request fields; each call rebuilds what it needs from the form and the services,
 * and the only field is the static logger.
 */
public class EditReportExecutionInputsAction extends AbstractRclAction
{
    private static final Log log = LogFactory.getLog(EditReportExecutionInputsAction.class);

    /**
     * Exposes the form as "reiForm" for the views. "editReportProfile" opens the dialog from a
     * content node and "editReiForRer" opens it from an execution request. Because the literals
     * are compared with equals, any other parameter, including null, is handled as a dialog
     * gesture.
     */
    public ActionForward executeAction(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        aContext.getRequest().setAttribute("reiForm", form);
        
        String mappingParam = aContext.getMapping().getParameter();
        if ("editReportProfile".equals(mappingParam))
            return displayEditReiDialog(aContext);
        
        if ("editReiForRer".equals(mappingParam))
            return displayEditReiForRerDialog(aContext);
        
        return processEditReiDialogGestures(aContext);
    }
    
    /**
     * Resolves the launch node to the executable node whose inputs are edited. A soft link edits
     * its target profile, while profiles, reports and wizard reports edit themselves. Any other
     * node type throws IllegalStateException before the form is touched.
     */
    private ActionForward displayEditReiDialog(IActionContext aContext)
    {
        
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        
        ContentNodeTypeEnum nodeType = form.getLaunchNodeTypeAsEnum();
        AbstractExecutableContentNode targetProfile;
        IReportExecutionRequestTarget target = null;
        IContentNode selectedNode;
        // The target type is fixed to REPORT_PROFILE here because selectedNode is the link itself;
        // the setTargetType call further down is skipped for soft links so that this value
        // survives.
        if (ContentNodeTypeEnum.SOFTLINK.equals(nodeType))
        {
            SoftLink softLink = super.getContentManagementService().getSoftLinkById(form.getLaunchNodeId());
            selectedNode = softLink; 
            targetProfile = softLink.getTargetProfile();
            form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
            form.setTargetId(softLink.getTargetProfile().getId());
        }
        else if (ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType))
        {
            ReportProfile profile = super.getContentManagementService().getReportProfileById(form.getLaunchNodeId());
            selectedNode = profile;            
            targetProfile = profile;
            form.setTargetId(profile.getId());
        }
        else if (ContentNodeTypeEnum.REPORT.equals(nodeType)
            || ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType))
        {
            Report report = super.getContentManagementService().getReportById(form.getLaunchNodeId());
            selectedNode = report;
            targetProfile = report;
            form.setTargetId(report.getId());
        }
        else
        {
            throw new IllegalStateException("supplied launchNodeType [" + nodeType + "] is not supported");
        }
        
        // The save-as folder comes from the selected node's parent, so for a soft link it is the
        // link's folder and not the profile's folder.
        form.setSaveToFolderId(selectedNode.getParentFolder().getId());

        String saveToFolderPath = selectedNode.getParentFolder().getPath();
        
        form.setPrivateProfile(false);
        // A parent path that contains the user's root private folder path marks the profile
        // private. If that folder has a prototype, the displayed save path switches to the
        // prototype's path while saveToFolderId keeps the private folder's id. For example, a
        // parent at "/u/priv/sales" with a private root of "/u/priv" and prototype "/shared/sales"
        // shows "/shared/sales".
        if (StringUtils.contains(selectedNode.getParentFolder().getPath(), aContext.getCurrentUser().getRootPrivateContentFolderPath()))
        {
            if (selectedNode.getParentFolder().getPrototypeFolder() != null)
                saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
         
            form.setPrivateProfile(true);
        }
        form.setSaveToFolderPath(saveToFolderPath);
        if (!ContentNodeTypeEnum.SOFTLINK.equals(nodeType))
            form.setTargetType(selectedNode.getNodeType().getName());
        form.setReportExecutioninputs(((IReportExecutionRequestTarget) targetProfile).getReportExecutionInputs());
        ((IReportExecutionRequestTarget) targetProfile).getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences(); 
        form.setDefaultReportExecutioninputs(((IReportExecutionRequestTarget) targetProfile).getDefaultReportExecutionInputs());
        RclLocale locale = super.getUserLocale();
        form.setTargetName(((IReportExecutionRequestTarget) targetProfile).getName(locale));
        // Seeds the save-as name with the target name plus " - ", so a target called "Sales" gives
        // "Sales - " for the user to complete.
        form.setSaveAsNewProfileName(((IReportExecutionRequestTarget) targetProfile).getName(locale) + " - ");
        form.setInitialEntryPoint(aContext.getMapping().getParameter());
        // Both the email server and the destination list come from the current user's
        // organization.
        form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
        form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(aContext.getCurrentUser().getOrganization().getId()));
        
        Report targetReport = ((IReportExecutionRequestTarget) targetProfile).getTargetReport();
        form.setTargetReport(targetReport);

        // Wizard reports are never burstable. Other reports ask their CrnReport, fetched through
        // the service-account facade.
        if (!targetReport.isWizardReport())
        {
            CrnReport crnReport = targetReport.getCrnReport(super.getAdfServiceAccountCrnFacade());
            form.setCanBurst(crnReport.getCanBurst());
        }
        else
        {
            // wizard report cannot be burst!
            form.setCanBurst(false);
        }

        // TODO: can we do this check earlier (when the either the edit RER dialog or the design profile dialog is opened)?:
        if (targetReport.hasParameters() && !targetReport.hasCustomPrompt())
        {
            // we have parameters but no prompt advice yet.  See if we can figure one out:
            IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment) super.getBean("rclCustomerEnvironment");
            // Here the report has parameters but no prompt association. The customer environment
            // bean may supply a default prompt, whose URL is its action path plus only
            // "?reportId=<id>"; an action path "/p.do" and id 42 give "/p.do?reportId=42". With no
            // default prompt, hasCustomPrompt keeps whatever value the form already had.
            CustomPrompt defaultPrompt = customerEnv.getDefaultCustomPrompt(targetReport);
            if (defaultPrompt != null)
            {
                // execute this report using the default custom prompt
                form.setHasCustomPrompt(true);
                form.setCustomPromptUrl(defaultPrompt.getActionPath() + "?reportId=" + targetReport.getId());
                form.setReportParameterInfo(targetReport.getParameterInfo());
                return aContext.getMapping().findForward("params");
            }
            
            // hasCustomPrompt is left unset: even though we have parameters, the use of them is server managed

            form.setCustomPromptUrl(null);
            return aContext.getMapping().findForward("outputs");
        }
        else if (targetReport.hasCustomPrompt())
        {
            form.setHasCustomPrompt(true);
         
            // Translates the parameter names in the form's current inputs for the prompt screen
            // before the URL is built. The URL then adds "&" and the association's extra prompt
            // params after the report id.
            CustomPromptAssociation customPromptAssociation = targetReport.getCustomPromptAssociation();
            customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());
            
            form.setCustomPromptUrl(customPromptAssociation.getCustomPrompt().getActionPath() + "?reportId=" + targetReport.getId() 
                + "&" + customPromptAssociation.getExtraPromptParams());
            form.setReportParameterInfo(targetReport.getParameterInfo());
            return aContext.getMapping().findForward("params");
        }
        else
        {
            // No params on this puppy:
            form.setCustomPromptUrl(null);
            return aContext.getMapping().findForward("outputs");
        }
    }
    
    /** Invoked when the edit-rei action is called on an existing report execution request.
     * We create values in the form for the edit dialog.
     */
    private ActionForward displayEditReiForRerDialog(IActionContext aContext)
    {
        // Manual flush mode means Hibernate does not write changes made to loaded entities during
        // this display, such as the minimal output preferences or translated parameter names,
        // unless the session is flushed explicitly.
        IReportDao reportDao = (IReportDao) super.getBean("reportDao");
        Session hibernateSession = reportDao.getHibernateSession();
        hibernateSession.setHibernateFlushMode(FlushMode.MANUAL);
        
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        
        AnonymousReport anonymousReport = null;
        
        // The inputs shown come from the execution request itself. The target (profile, report or
        // anonymous report) supplies the report, the defaults and the name.
        ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(form.getRerId());
        IReportExecutionRequestTarget target = rer.getTarget();

        Report targetReport = target.getTargetReport();
        form.setTargetReport(targetReport);

        ReportExecutionRequestTargetTypeEnum targetType = target.getTargetType();
        // Maps the request's target type onto the form's target type and id. Later gestures
        // compare the stored type string with the anonymous-report enum name to decide between the
        // report service and the content service.
        if (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.equals(targetType))
        {
            form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
            form.setTargetId(rer.getTargetReportProfileId());
        }
        else if (ReportExecutionRequestTargetTypeEnum.REPORT.equals(targetType))
        {
            form.setTargetType(ContentNodeTypeEnum.REPORT.getName());
            form.setTargetId(rer.getTargetReportId());
        }
        else if (ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals(targetType))
        {
            // For an anonymous target, the id placed on the form is always the anonymous report's
            // own id.
            anonymousReport = rer.getTargetAnonymousReport();
            ReportProfile originatingProfile = anonymousReport.getOriginatedFromProfile();
            if (originatingProfile == null)
                form.setTargetId(anonymousReport.getId());
            else
                form.setTargetId(anonymousReport.getId());

            form.setTargetType(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName());            
        }
        
        // An anonymous report is saved against its own path, is never private and never gets a
        // custom prompt. Every other target goes through the same private-folder rule as
        // displayEditReiDialog.
        if (target instanceof AnonymousReport && anonymousReport != null)
        {
            String saveToFolderPath = anonymousReport.getPath();
            
            form.setPrivateProfile(false);
            form.setSaveToFolderPath(saveToFolderPath);

            form.setHasCustomPrompt(false);
        }
        else
        {
            IContentNode selectedNode = (IContentNode) target;
            String saveToFolderPath = selectedNode.getParentFolder().getPath();
            
            form.setPrivateProfile(false);
            if (StringUtils.contains(selectedNode.getParentFolder().getPath(), aContext.getCurrentUser().getRootPrivateContentFolderPath()))
            {
                if (selectedNode.getParentFolder().getPrototypeFolder() != null)
                    saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
             
                form.setPrivateProfile(true);
            }
            form.setSaveToFolderPath(saveToFolderPath);
    
            // Only an existing prompt association counts on this path; no default custom prompt is
            // looked up.
            form.setHasCustomPrompt(target.getTargetReport().hasCustomPrompt());
        }

        form.setReportExecutioninputs(rer.getReportExecutionInputs());
        target.getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences(); 
        form.setDefaultReportExecutioninputs(target.getDefaultReportExecutionInputs());
        RclLocale locale = super.getUserLocale();
        form.setTargetName(target.getName(locale));
        form.setSaveAsNewProfileName(target.getName(locale) + " - ");
        // Records "editReiForRer" as the entry point, because the mapping parameter is what routed
        // the request here.
        form.setInitialEntryPoint(aContext.getMapping().getParameter());
        form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
        Long organizationId = aContext.getCurrentUser().getOrganization().getId();
        form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(organizationId));

        // The hasCustomPrompt value set above alone decides between the prompt screen ("params")
        // and the outputs step.
        if (form.isHasCustomPrompt())
        {
            CustomPromptAssociation customPromptAssociation = target.getTargetReport().getCustomPromptAssociation();
            customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());
            
            form.setCustomPromptUrl(customPromptAssociation.getCustomPrompt().getActionPath() + "?reportId=" + target.getTargetReport().getId() 
                + "&" + customPromptAssociation.getExtraPromptParams());
            form.setReportParameterInfo(target.getTargetReport().getParameterInfo());
            return aContext.getMapping().findForward("params");
        }
        else
        {
            form.setCustomPromptUrl(null);
            return aContext.getMapping().findForward("outputs");
        }
    }
    
    /** We assume that the supplied form has reiXml and defaultReiXml strings.
     * parse these before proceeding.
     */
    private ActionForward processEditReiDialogGestures(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        
        // Every gesture replaces both input objects with ones parsed from the reiXml and
        // defaultReiXml posted by the dialog. Every handler below therefore works on what the
        // browser sent, not on what was stored at display time. viewGesture must be non-null,
        // because it is dereferenced directly.
        ReportExecutionInputs updatedRei = new ReportExecutionInputsXmlParser().parse(form.getReiXml());
        form.setReportExecutioninputs(updatedRei);
        
        ReportExecutionInputs savedDefaultRei = new ReportExecutionInputsXmlParser().parse(form.getDefaultReiXml());
        form.setDefaultReportExecutioninputs(savedDefaultRei);

        log.debug("processing view gesture [" + form.getViewGesture() + "]");
        
        if (form.getViewGesture().equals("jumpTo"))
        {
            // did we just navigate to a dialog that requires data that we don't have? download it here:
            String jumpTo = form.getJumpTo();
            // The "filters", "sorts" and "content" steps need a CrnReport on the form; other steps
            // only refresh the target report and its parameter info.
            List stepsWhichNeedCrnReport = Arrays.asList(new String[] { "filters", "sorts", "content" });
            boolean isCrnReportNeeded = stepsWhichNeedCrnReport.contains(jumpTo);
            Report targetReport = null;
            // On the anonymous path, targetReport stays null. A jump to "filters" therefore shows
            // the not-available message rather than a package path.
            if (form.getTargetType().equals(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName()))
            {
                AnonymousReport anonymousReport = super.getReportService().getAnonymousReport(form.getTargetId());
                if (anonymousReport != null)
                {
                    form.setTargetReport(anonymousReport.getTargetReport());
                    form.setReportParameterInfo(null);
                    if (isCrnReportNeeded)
                    {
                        form.setCrnReport(anonymousReport.getCrnReport(super.getAdfServiceAccountCrnFacade()));
                    }
                }
            }
            else
            {
                // The content node must be an AbstractExecutableContentNode. Its CrnReport is
                // built as a transient instance from the default name and the spec XML, not
                // fetched directly.
                AbstractExecutableContentNode targetNode = (AbstractExecutableContentNode) super.getContentManagementService().getContentNode(form.getTargetId());
                targetReport = targetNode.getTargetReport();
                if(targetReport != null)
                {
                    form.setTargetReport(targetReport);
                    form.setReportParameterInfo(targetReport.getParameterInfo());
                    if(isCrnReportNeeded)
                    {
                        form.setCrnReport(CrnReport.createTransientInstance(targetReport.getDefaultName(), 
                                targetReport.getReportSpecXml(super.getAdfServiceAccountCrnFacade()), super.getAdfServiceAccountCrnFacade()));
                    }
                }
            }
            // Runs the preparation for the chosen step, then forwards to a forward named exactly
            // like the step. Every jumpTo value must therefore exist as a forward in the mapping.
            if("filters".equals(jumpTo))
            {
                willShowFilterScreen(aContext, targetReport);
            }
            else if("outputs".equals(jumpTo))
            {
                willShowOutputScreen(aContext, targetReport);
            }else if("destinations".equals(jumpTo))
            {
                form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(aContext.getCurrentUser().getOrganization().getId()));
            }
            return aContext.getMapping().findForward(jumpTo);
        }

        // "cancel" and "close" both close the window without saving. An unknown gesture fails with
        // a RuntimeException.
        if (form.getViewGesture().equals("save"))
        {
            return doSave(aContext);
        }
        else if (form.getViewGesture().equals("saveAs"))
        {
            return doSaveAs(aContext);
        }
        else if (form.getViewGesture().equals("run"))
        {
            return doRun(aContext);
        }
        else if (form.getViewGesture().equals("getSql"))
        {
            return doGetSql(aContext);
        }
        else if (form.getViewGesture().equals("cancel"))
        {
            return aContext.getMapping().findForward("closeWindow");
        }
        else if (form.getViewGesture().equals("close"))
        {
            return aContext.getMapping().findForward("closeWindow");
        }
        else
        {
            throw new RuntimeException("don't know how to handle view gesture [" + form.getViewGesture() + "]");
        }
    }
    
    /**
     * Does nothing at this time.
     * @param aContext
     * @param aTargetReport
     */
    private void willShowOutputScreen(IActionContext aContext, Report aTargetReport)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
        
        // placeholder in case we want to pre-loading data for the output screen
    }

    /**
     * Queries the named report and obtains the file path of the package where the report was created from.
     * @param aContext
     * @param aTargetReport
     */
    private void willShowFilterScreen(IActionContext aContext, Report aTargetReport)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
        
        // With no target report, which happens on every anonymous-report jump, the localized
        // "profileWizard.filters.notAvailable" text in the user's locale is shown instead of a
        // package path.
        if(aTargetReport != null)
        {
            CrnReport crnReport = aTargetReport.getCrnReport(getAdfServiceAccountCrnFacade());
            form.setCrnPackage(crnReport.getSpecModelPath());
        }else
        {
            MessageSource source = getLocalizedStrings();
            
            form.setFilterMessage(source.getMessage("profileWizard.filters.notAvailable", new Object[0], getUserLocale().getJavaLocale()));
        }
    }

    /** Returns a script block which is invoked by the various doXxx() routines.
     * The js requests a uiController refresh from the opener.
     */
    private String getRefreshWindowJS()
    {
        // refresh the opener unless it is a report viewer window
        return " if ((window.opener && window.opener.name.indexOf('_RCL_RV') == -1))\n"
            + "{\n"
            + "window.opener.uiController.refreshPage();\n"
            + "}\n";
    }
    
    private ActionForward doSaveAs(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        
        // Looks up the folder by the form's path, not by saveToFolderId. For private profiles
        // whose folder has a prototype, that path is the prototype's path set at display time.
        GetFolderResult folderResult = getContentManagementService().getFolderByPath(form.getSaveToFolderPath(), false, getUserRclSessionContext());
        
        StringBuffer clientJs = new StringBuffer(256);

        // The script refreshes the opener unless it is a report viewer window, then closes the
        // dialog; it is rendered through the "clientJs" forward.
        clientJs.append("<script type=\"text/javascript\">\n")
                .append(getRefreshWindowJS())
                .append("\nwindow.close();</script>");
        
        CreateReportProfileResult createResult;
        // Report and wizard-report targets become the new profile's report directly. Any other
        // target type is loaded as a profile, and the new profile points at that profile's target
        // report. In both cases the inputs are translated against the source node first.
        if (ContentNodeTypeEnum.REPORT.equals(form.getTargetTypeAsEnum()) || ContentNodeTypeEnum.WIZARD_REPORT.equals(form.getTargetTypeAsEnum()))
        {
            Report sourceReport = getContentManagementService().getReportById(form.getTargetId());
            form.getReportExecutioninputs().translateIfNeccessary(sourceReport);
            
            createResult = getContentManagementService().createReportProfile(form.getSaveAsNewProfileName(), aContext.getCurrentUser(), folderResult.getFolder().getId()
                , sourceReport.getId(), form.getReportExecutioninputs(), form.isPrivateProfile(), getUserRclSessionContext());
        }
        else
        {
            ReportProfile sourceProfile = getContentManagementService().getReportProfileById(form.getTargetId());
            form.getReportExecutioninputs().translateIfNeccessary(sourceProfile);
            createResult = getContentManagementService().createReportProfile(form.getSaveAsNewProfileName(), aContext.getCurrentUser(), folderResult.getFolder().getId()
                , sourceProfile.getTargetReport().getId(), form.getReportExecutioninputs(), form.isPrivateProfile(), getUserRclSessionContext());
        }
        
        log.debug("created new report profile [" + createResult.getReportProfile() + "]");

        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        
        return aContext.getMapping().findForward("clientJs");
    }

    /**
     * Writes the edited inputs back onto the existing target and closes the window. Unlike
     * save-as, no opener refresh script is sent.
     */
    private ActionForward doSave(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();

        if (form.getTargetType().equals(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName()))
        {
            AnonymousReport report = super.getReportService().getAnonymousReport(form.getTargetId());
            report.setReportExecutionInputs(form.getReportExecutioninputs());
            getReportService().saveAnonymousReport(report);
        }
        else
        {
            // Parses the target type string that was stored when the dialog was opened. Report and
            // wizard report share one branch.
            ContentNodeTypeEnum type = ContentNodeTypeEnum.parseFromName(form.getTargetType());
            if (ContentNodeTypeEnum.REPORT.equals(type) || ContentNodeTypeEnum.WIZARD_REPORT.equals(type))
            {
                Report targetReport = getContentManagementService().getReportById(form.getTargetId());
                targetReport.setReportExecutionInputs(form.getReportExecutioninputs(), true);
                log.debug("saving updated report, id =[" + targetReport.getId() + "], name = ["
                    + targetReport.getName(RclLocaleCache.getSystemDefaultLocale()) + "]");
                getContentManagementService().updateReport(targetReport);
            }
            else if (ContentNodeTypeEnum.REPORT_PROFILE.equals(type))
            {
                ReportProfile targetReportProfile = getContentManagementService().getReportProfileById(form.getTargetId());
                // A profile save also renames the profile from targetName in the user's locale.
                // The log line reads the name in the system default locale, so the two can differ.
                targetReportProfile.setReportExecutionInputs(form.getReportExecutioninputs(), true);
                RclLocale locale = super.getUserLocale();
                targetReportProfile.setName(form.getTargetName(), locale);
                log.debug("saving updated reportProfile, id =[" + targetReportProfile.getId() + "], name = ["
                    + targetReportProfile.getName(RclLocaleCache.getSystemDefaultLocale()) + "]");
                getContentManagementService().updateReportProfile(targetReportProfile);
            }
            else
            {
                // Any other parsed type throws, so the REPORT_PROFILE, REPORT and WIZARD_REPORT
                // types are the only content types that can be saved.
                throw new RuntimeException("EditReportExecutionInputsAction.processEditReiDialogGestures is not implemented for this node type");
            }
        }
        return aContext.getMapping().findForward("closeWindow");
    }

    private ActionForward doRun(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        ReportExecutionInputs rei = form.getReportExecutioninputs();
            
        // Target names use the locale of the current thread's session context, while the message
        // texts below use the user locale.
        RclLocale locale = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale();
        
        Long targetId = form.getTargetId();
        
        StringBuffer clientJs = new StringBuffer(256);

        MessageSource source = getLocalizedStrings();
        
        if (form.getTargetType().equals(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName()))
        {
            AnonymousReport report = super.getReportService().getAnonymousReport(form.getTargetId());
            // Anonymous reports launch through the report service from their own name and spec
            // XML, read with the request context's CrnFacade.
            SubmitRequestResult result = super.getReportService().launchAnonymousReport(report.getName(locale), 
                report.getReportSpecXml(aContext.getCrnFacade()), null, rei, 
                aContext.getCurrentUser(),
                RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());

            Long rerId = result.getReportExecutionRequestId();

            // The report name is HTML-escaped and then JavaScript-escaped, because it ends up
            // inside the single-quoted string given to setServerInfoMessage.
            StringBuffer displayMessage = new StringBuffer("<p>"
                + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportsSubmitted", null, super.getUserLocale().getJavaLocale())) + "<ul>"
                + "<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(report.getName(locale))) + "</li></ul></p>");

            clientJs = new StringBuffer();
            // the clientJs (tries) to refresh the contents of the opening window.
            // See getRefreshWindowJS() for more details.

            if (rei.getLaunchPreference().getLaunchType() == LaunchTypeEnum.FOREGROUND)
            {
                // treat this as a single foreground launch:
                clientJs.append("launchReportViewer([").append(rerId).append("]);");
            }

            // The automatic viewer preference comes from the Spring Security principal, which must
            // be an RclAuthentication. When it is set, the request is added to the watchlist and
            // the dialog closes after a wait.
            RclAuthentication authentication = ((RclAuthentication) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
            UserPreference userPreference = authentication.getRclUser().getPreferences();
            if (userPreference.isAutomaticallyLaunchReportViewer())
            {
                displayMessage
                    .append("<p>"
                        + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportWilAutoLaunch", null, super.getUserLocale().getJavaLocale()))
                        + "</p>");
                clientJs.append("uiController.addRerToWatchlist(" + rerId + ");\n");
                clientJs.append("uiController.closeWindowAfterWait();\n");
            }

            clientJs.append(getRefreshWindowJS());
            clientJs.append("\n uiController.setServerInfoMessage('" + displayMessage + "');");
        }
        else
        {
            // Other targets launch as a single-element id array into the user's root private
            // folder for execution requests. The inputs are translated against the node first.
            AbstractExecutableContentNode sourceReport = (AbstractExecutableContentNode) getContentManagementService().getContentNode(targetId);
            
            rei.translateIfNeccessary(sourceReport);
            
            LaunchReportsResult launchReportsResult = super.getReportService().launchReports(new Long[] { targetId }, aContext.getCurrentUser().getRootPrivateRerFolderPath(), rei, 
                        aContext.getCurrentUser(), RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());
            
            if (launchReportsResult.getTargetsNotLaunched().size() > 0)
            {
                StringBuffer errMessage = new StringBuffer(256);
                errMessage.append(source.getMessage("execution.failedExecutionMsg", null, super.getUserLocale().getJavaLocale())).append("\n\n");
                LaunchReportResult eachResult = null;
                // Exactly one failure with reason code 0 produces a confirm dialog offering to
                // open the editor for that node; any other failure set produces one alert listing
                // each target. For example, two failed targets give an alert with two list
                // entries.
                if (launchReportsResult.getTargetsNotLaunched().size() == 1 && launchReportsResult.getFailureReasonCode() == 0)
                {
                    LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);
                    // A profile target opens itself as REPORT_PROFILE; any other target opens its
                    // underlying report as REPORT.
                    AbstractExecutableContentNode node = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType()) ? (AbstractExecutableContentNode) result.getRerTarget() : result.getRerTarget().getTargetReport();
                    ContentNodeTypeEnum nodeType;
                    if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType())
                    {
                        nodeType = ContentNodeTypeEnum.REPORT_PROFILE;
                    }
                    else
                    {
                        nodeType = ContentNodeTypeEnum.REPORT;
                    }

                    errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", new Object[] { result.getRerTarget().getName(locale),
                        result.getTestResult().prettyPrintFailureReasons(super.getUserLocale()) }, super.getUserLocale().getJavaLocale()));
                    errMessage.append("\n").append(source.getMessage("execution.confirmPromptForMissingParameters", null, super.getUserLocale().getJavaLocale()));
                    //throw up a confirm dialog and display the report profile on yes
                    clientJs.append("if(confirm('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("'))")
                    .append("{uiController.editReportProfile(").append(node.getId()).append(",").append(nodeType.getValue()).append(");}");
                }
                else
                {
                    Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
                    while (itor.hasNext())
                    {
                        eachResult = (LaunchReportResult) itor.next();
                        errMessage
                                    .append(source.getMessage("execution.failedExecutionMsg.failureList", new Object[] { eachResult.getRerTarget().getName(super.getUserLocale()),
                                        eachResult.getTestResult().prettyPrintFailureReasons(super.getUserLocale()) }, super.getUserLocale().getJavaLocale()));
                    }
                    clientJs.append("alert('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("');\n");
                }
            }
            // Since only one id is launched, at most the first launched result carries the request
            // id used below.
            if (launchReportsResult.getTargetsLaunched().size() > 0)
            {
                Long rerId = launchReportsResult.getTargetsLaunched().get(0).getRerId();

                StringBuffer displayMessage = new StringBuffer("<p>"
                    + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportsSubmitted", null, super.getUserLocale().getJavaLocale())) + "<ul>"
                    + "<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(sourceReport.getName(locale))) + "</li></ul></p>");

                // Starting a fresh buffer discards any failure script built above. When a target
                // launched, only the success script reaches the browser.
                clientJs = new StringBuffer();
            
                if (rei.getLaunchPreference().getLaunchType() == LaunchTypeEnum.FOREGROUND)
                {
                    // treat this as a single foreground launch:
                    clientJs.append("launchReportViewer([").append(rerId).append("]);");
                }

                RclAuthentication authentication = ((RclAuthentication) SecurityContextHolder.getContext().getAuthentication().getPrincipal());
                UserPreference userPreference = authentication.getRclUser().getPreferences();
                if (userPreference.isAutomaticallyLaunchReportViewer())
                {
                    displayMessage
                        .append("<p>"
                            + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportWilAutoLaunch", null, super.getUserLocale().getJavaLocale()))
                            + "</p>");
                    clientJs.append("uiController.addRerToWatchlist(" + rerId + ");\n");
                    clientJs.append("uiController.closeWindowAfterWait();\n");
                }
                clientJs.append(getRefreshWindowJS());
                clientJs.append("\n uiController.setServerInfoMessage('" + displayMessage + "');");
            }
        }
        
        // The script is published in the "clientJs" request attribute, which the "clientJs"
        // forward renders. If nothing launched and nothing failed, the script is empty.
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        
        return aContext.getMapping().findForward("clientJs");
    }
    
    private ActionForward doGetSql(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();
        ReportExecutionInputs rei = form.getReportExecutioninputs();
        
        // Asks the report service for the spec generated from the target id and the edited inputs.
        // A failed result yields an empty SQL list rather than an error.
        GetGeneratedReportSpecResult getGeneratedSpecResult = super.getReportService().getGeneratedReportSpecXml(form.getTargetId(), form.getReportExecutioninputs(), aContext.getCurrentUser(), RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());
         
        if (getGeneratedSpecResult.succeeded())
        {
            // stage the crn report to do the work:
            CrnReport generatedReport = CrnReport.createTransientInstance("generated version of " + form.getTargetId(), aContext.getCrnFacade());
            generatedReport.setSpecification(getGeneratedSpecResult.getReportSpecXml());
            // The transient CrnReport returns SQL keyed by query name for the given parameters.
            // Each entry becomes a {name, sql} array for the view.
            Map sqlByQueryName = generatedReport.getSql(rei.getParameterSet().asCrnParameterSet());
            
            List generatedSql = new ArrayList(sqlByQueryName.size());
            
            Map.Entry eachEntry = null;
            Iterator itor = sqlByQueryName.entrySet().iterator();
            while (itor.hasNext())
            {
                eachEntry = (Map.Entry) itor.next();
                generatedSql.add(new String[] {(String) eachEntry.getKey(), (String) eachEntry.getValue() });
            }
            
            // sort by the key (query name)
            
            Collections.sort(generatedSql, new Comparator() {
                // Identical references compare equal and a null left side sorts first. Otherwise
                // query names compare lexically, so "Q10" sorts before "Q2".
                public int compare(Object aLhs, Object aRhs) {
                    if (aLhs == aRhs)
                        return 0;
                    if (aLhs == null)
                        return -1;
                    String[] lhs = (String[]) aLhs;
                    String[] rhs = (String[]) aRhs;
                    
                    return lhs[0].compareTo(rhs[0]);
                }
            });
            
            form.setGeneratedSql(generatedSql);
        }
        else
        {
            form.setGeneratedSql(new ArrayList());
        }
        return aContext.getMapping().findForward("displaySql");
    }
    
    private ActionForward updateSignons(IActionContext aContext)
    {
        EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm(); 
        StringBuffer clientJs = new StringBuffer(256);
            
        CrnDataSourceConnection connection = null;
        // Builds the HTML for a sign-on select box. Option values and labels are XML-escaped, and
        // a null sign-on name becomes an empty label.
        clientJs.append("Signons: <select id='signonSearchPath' name='signonSearchPath'>");
        
        for (CrnDataSource dataSource : CrnDataSource.getDataSources(aContext.getCurrentUser().getCrnFacade()))
        {
            // The connection is looked up by the form's connectionSearchPath in each data source
            // reachable through the user's CrnFacade.
            connection = dataSource.getConnection(form.getConnectionSearchPath());
            if (connection == null)
                continue;
            else
            {
                form.setCrnDataSourceConnection(connection);
                form.setCrnDataSourceSignons(connection.getSignons());
                for(CrnDataSourceSignon signon : connection.getSignons())
                {
                    String name = signon.getName(super.getUserLocale().getJavaLocale());
                    clientJs.append("<option value='" + StringEscapeUtils.escapeXml(signon.getSearchPath().getValue()) + "'>" + (name==null?"":StringEscapeUtils.escapeXml(name)) + "</option>");
                }
                // Stops at the first data source that has the connection, so any later data source
                // with the same search path is ignored.
                break;
            }
        }
        // connection is null here only when no data source matched, including when there are none.
        // The markup is then replaced by a disabled select with a single "Default" option whose
        // value is empty.
        if (connection == null)
        {
            // no data source has a connection for the requested search path
            clientJs.delete(0, clientJs.length());
            clientJs.append("Signons: <select id='signonSearchPath' name='signonSearchPath' disabled><option value=''>Default</option>");
        }
        clientJs.append("</select>");
        
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        
        return aContext.getMapping().findForward("clientJs");
    }
    
}
