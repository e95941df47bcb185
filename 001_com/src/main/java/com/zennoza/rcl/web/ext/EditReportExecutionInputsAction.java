/*
 * Serves the report execution inputs editor: executeAction reads the mapping parameter and hands
 * the request to one handler, each of which fills an EditReportExecutionInputsForm from a report,
 * report profile, soft link or earlier execution request. Display handlers either forward to a
 * window view with the form in the "reiForm" attribute, or put JSON in the "clientJs" request
 * attribute for the "clientJs" forward. They also record targetId, targetType and the inputs XML
 * on the form, which the client posts back. Save, save-as and run then rebuild the inputs from
 * that XML through updateReiFromExt before persisting or launching. Read paths put the Hibernate
 * session in read-only or manual-flush mode while they adjust loaded entities to build the dialog.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.ftl.web.WebUtil;
import com.zennoza.rcl.RclEnvironment;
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
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.exception.ValidationMessageException;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.CreateReportProfileResult;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.rcl.web.ext.admin.ManageDestinationsForm;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.apache.struts.util.MessageResources;
import org.hibernate.FlushMode;
import org.springframework.context.MessageSource;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Stateless apart from the static logger; all per-request state lives on the action form and the
 * request.
 */
public class EditReportExecutionInputsAction extends AbstractExtAction{

	private static final Log log = LogFactory.getLog(EditReportExecutionInputsAction.class);
	
	@Override
	public ActionForward executeAction(IActionContext aContext) {
		
		// The Struts mapping parameter names the operation, such as "ext.save" or "ext.run", so
		// one action class backs many mappings.
		String method = aContext.getMapping().getParameter();

		// Handled before any cast to EditReportExecutionInputsForm, because this mapping's form is
		// a ManageDestinationsForm.
		if ("ext.fetchDestinations".equals(method)) {
			return fetchDestinations(aContext);
		}
		
		// ext actions
		if("ext.showWindow".equals(method)){
			// Display-only branch; the session is switched to read-only before entities are loaded
			// and adjusted for the dialog.
			super.setHibernateSessionToReadOnly();
			EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
			// A positive reiId means the dialog is opened from a report instance; a null, zero or
			// negative id falls back to the launch node posted on the form.
			if( form.getReiId() != null && form.getReiId() > 0 ){
				return displayEditReiDialogForReiId(aContext);
			} else {
				return displayEditReiDialog(aContext);
			}
		}else if("ext.showWindowForRer".equals(method)){
			// The save, save-as and run branches below are not switched to read-only, since they
			// persist inputs or launch reports through the services.
			return displayEditReiForRerDialog(aContext);
		}else if("ext.save".equals(method)){
			return doSave(aContext);
		}else if("ext.saveAs".equals(method)){
			return doSaveAs(aContext);
		}else if("ext.run".equals(method)){
			return doRun(aContext);
		}else if("ext.editReportProfile".equals(method)){
			// The JSON endpoints log any exception and rethrow it unchecked, so the framework sees
			// the original cause.
			try{
				super.setHibernateSessionToReadOnly();
				return populateExtEditProfile(aContext);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}else if("ext.getContentAdjustmentJson".equals(method)){
			try {
				super.setHibernateSessionToReadOnly();
				return getContentAdjustmentJson(aContext);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}else if("ext.editReportProfileForRer".equals(method)){
			try{
				super.setHibernateSessionToReadOnly();
				return populateExtEditProfileForRer(aContext);
			}catch(Exception e){
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}else if("ext.getContentAdjustmentJsonForRer".equals(method)){
			try {
				super.setHibernateSessionToReadOnly();
				return getContentAdjustmentJsonForRer(aContext);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}else if("ext.showReiSqlWindow".equals(method)){
			try {
				super.setHibernateSessionToReadOnly();
				return displayReportProfileSqlWindow(aContext);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}else if("ext.getReportProfileSql".equals(method)){
			try {
				super.setHibernateSessionToReadOnly();
				return getReportProfileSql(aContext);
			} catch (Exception e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
		// An unrecognised mapping parameter yields a null forward, so Struts renders nothing
		// further.
		return null;
	}

	/**
	 * Fetches all the report destinations for this organization.
	 */
	private ActionForward fetchDestinations(IActionContext aContext) {
		
		ManageDestinationsForm form = (ManageDestinationsForm)aContext.getForm();
		// Destinations are scoped to the current user's organization, and the form turns them into
		// the JSON that becomes the response script.
		form.setAllDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(aContext.getCurrentUser().getOrganization().getId()));
		aContext.getRequest().setAttribute("clientJs", form.getJsonDestinationList());
		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * Builds the content adjustments JSON for the target of a stored execution request, found
	 * through the form's rerId rather than a launch node.
	 */
	private ActionForward getContentAdjustmentJsonForRer(IActionContext aContext) throws Exception {
		try{
			EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
			IReportDao reportDao = (IReportDao)super.getBean("reportDao");
			org.hibernate.Session hibernateSession = reportDao.getHibernateSession();
			// Manual flush keeps Hibernate from flushing automatically, so entity changes made
			// while building the response are not written unless something flushes explicitly.
			hibernateSession.setHibernateFlushMode(FlushMode.MANUAL);
			
			ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(form.getRerId());
			IReportExecutionRequestTarget target = rer.getTarget();
			Report targetReport = target.getTargetReport();
			// The target report is stored on the form as well, before the adjustments JSON is
			// produced from the form.
			form.setTargetReport(targetReport);
			
			// The transient report is built from the spec XML fetched with the service account
			// facade, and is set before the form renders its adjustments.
			form.setCrnReport(CrnReport.createTransientInstance(targetReport.getDefaultName(), 
					targetReport.getReportSpecXml(super.getAdfServiceAccountCrnFacade()),
					super.getAdfServiceAccountCrnFacade()));
			
			aContext.getRequest().setAttribute("clientJs", form.getContentAdjustmentsJson());
			
		} catch (Exception e) {
			// Any failure, including a missing request or report spec, is turned into the literal
			// "{success: false}" response instead of an error page.
			log.error(e);
			e.printStackTrace();
			aContext.getRequest().setAttribute("clientJs","{success: false}");
		}
		return aContext.getMapping().findForward("clientJs");
	}
	
	/**
	 * Populates the content adjustments json model.
	 */
	private ActionForward getContentAdjustmentJson(IActionContext aContext) throws Exception{
		try{
			EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
			
			// Find which type of object (SoftLink, Report, ReportProfile) was selected for wiring up the advanced report profile editor.
			ContentNodeTypeEnum nodeType = form.getLaunchNodeTypeAsEnum();
			// The launch node type picks how the report is reached: a soft link through its target
			// profile, a profile directly, or a plain or wizard report itself.
			AbstractExecutableContentNode targetProfile;
			IReportExecutionRequestTarget target = null;
			if(ContentNodeTypeEnum.SOFTLINK.equals(nodeType)){
				SoftLink softLink = super.getContentManagementService().getSoftLinkById(form.getLaunchNodeId());
				targetProfile = softLink.getTargetProfile();
				// For a soft link the editor works on the linked profile, so the target type and
				// id are rewritten to that profile's.
				form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
				form.setTargetId(softLink.getTargetProfile().getId());
			}else if(ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType)){
				ReportProfile profile = super.getContentManagementService().getReportProfileById(form.getLaunchNodeId());
				targetProfile = profile;
			}else if(ContentNodeTypeEnum.REPORT.equals(nodeType) || ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType)){
				Report report = super.getContentManagementService().getReportById(form.getLaunchNodeId());
				targetProfile = report;
				form.setTargetId(report.getId());
			}else{
				// Thrown inside the try, so an unsupported type ends up as the "{success: false}"
				// response below.
				throw new IllegalStateException("supplied launchNodeType [" + nodeType + "] is not supported");
			}
			
			// Each branch's node is treated as an execution request target in order to reach the
			// report whose specification holds the adjustable content.
			Report targetReport = ((IReportExecutionRequestTarget)targetProfile).getTargetReport();
		
			form.setCrnReport(CrnReport.createTransientInstance(targetReport.getDefaultName(), 
					targetReport.getReportSpecXml(super.getAdfServiceAccountCrnFacade()),
					super.getAdfServiceAccountCrnFacade()));
			
			aContext.getRequest().setAttribute("clientJs", form.getContentAdjustmentsJson());
			
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
			aContext.getRequest().setAttribute("clientJs","{success: false}");
		}
		return aContext.getMapping().findForward("clientJs");
	}
	
	/**
	 * Use this for reports/reportProfiles.
	 */
	private ActionForward populateExtEditProfile(IActionContext aContext) throws Exception{
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		// Find which type of object (SoftLink, Report, ReportProfile) was selected for wiring up the advanced report profile editor.
		ContentNodeTypeEnum nodeType = form.getLaunchNodeTypeAsEnum();
		IContentNode selectedNode;
		AbstractExecutableContentNode targetProfile;
		IReportExecutionRequestTarget target = null;
		// Same three-way resolution as the other launch-node handlers; the type set here is
		// replaced further down by the selected node's own type name.
		if(ContentNodeTypeEnum.SOFTLINK.equals(nodeType)){
			SoftLink softLink = super.getContentManagementService().getSoftLinkById(form.getLaunchNodeId());
			selectedNode = softLink;
			targetProfile = softLink.getTargetProfile();
			form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
			form.setTargetId(softLink.getTargetProfile().getId());
		}else if(ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType)){
			ReportProfile profile = super.getContentManagementService().getReportProfileById(form.getLaunchNodeId());
			selectedNode = profile;
			targetProfile = profile;
			form.setTargetId(profile.getId());
		}else if(ContentNodeTypeEnum.REPORT.equals(nodeType) || ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType)){
			Report report = super.getContentManagementService().getReportById(form.getLaunchNodeId());
			selectedNode = report;
			targetProfile = report;
			form.setTargetId(report.getId());
		}else{
			throw new IllegalStateException("supplied launchNodeType [" + nodeType + "] is not supported");
		}
		// By default the save-as folder is the selected node's parent folder.
		form.setSaveToFolderId(selectedNode.getParentFolder().getId());
		String saveToFolderPath = selectedNode.getParentFolder().getPath();
		form.setPrivateProfile(false);
		// A parent path that contains the user's private root path marks the profile private. For
		// example, with root "/u/7/private" and parent "/u/7/private/Sales", privateProfile
		// becomes true. The save path switches to the prototype folder's path when one exists,
		// otherwise it stays the parent path.
		if( StringUtils.contains(selectedNode.getParentFolder().getPath(),aContext.getCurrentUser().getRootPrivateContentFolderPath())){
			if(selectedNode.getParentFolder().getPrototypeFolder() != null){
				saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
			}
			form.setPrivateProfile(true);
		}
		
		form.setSaveToFolderPath(saveToFolderPath);
		form.setTargetType(selectedNode.getNodeType().getName());
		// The form gets the target's current inputs, and also their XML form so the client can
		// edit and post it back to save or run.
		form.setReportExecutioninputs(((IReportExecutionRequestTarget)targetProfile).getReportExecutionInputs());
		form.setReiXml(((IReportExecutionRequestTarget)targetProfile).getReportExecutionInputs().getReiAsXml());
		
		// Make sure we at least have minimal output preferences
		((IReportExecutionRequestTarget)targetProfile).getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();
		
		// Fetch locale.
		RclLocale locale = getUserLocale();
		// Fetch profile name
		form.setTargetName(((IReportExecutionRequestTarget)targetProfile).getName(locale));
		// The save-as name is seeded with the target's localized name plus " - ", for example
		// "Sales" becomes "Sales - ".
		form.setSaveAsNewProfileName(((IReportExecutionRequestTarget)targetProfile).getName(locale) + " - ");
		// Populate initial entrypoint
		form.setInitialEntryPoint(aContext.getMapping().getParameter());
		// Populate defaultEmailServer
		form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
		
		// Populate all the available report destination types
		form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(aContext.getCurrentUser().getOrganization().getId()));
		
		// Report information
		Report targetReport = ((IReportExecutionRequestTarget)targetProfile).getTargetReport();
		form.setTargetReport(targetReport);
		form.setTargetReport(targetReport);
		// Parameter info is set here unconditionally and set again below only in the custom prompt
		// branches.
		form.setReportParameterInfo(targetReport.getParameterInfo());	
		
		form.setCrnReport(CrnReport.createTransientInstance(targetReport.getDefaultName(), 
				targetReport.getReportSpecXml(super.getAdfServiceAccountCrnFacade()),
				super.getAdfServiceAccountCrnFacade()));
		// The package path comes from the transient report's spec model, so the report must be
		// created first.
		form.setCrnPackage(form.getCrnReport().getSpecModelPath());
		
		// Does it have parameters?
		form.setHasCustomPrompt(false);
		form.setCustomPromptUrl(null);
		// A report with parameters but no associated prompt asks the customer environment for a
		// default one. The URL is its action path plus "?reportId=" and the id, for example
		// "/prompt.do?reportId=42". If there is no default prompt, the reset values stay.
		if(targetReport.hasParameters() && !targetReport.hasCustomPrompt()){
			
			IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment)super.getBean("rclCustomerEnvironment");
			CustomPrompt defaultPrompt = customerEnv.getDefaultCustomPrompt(targetReport);
			if(defaultPrompt != null){
				form.setHasCustomPrompt(true);
				form.setCustomPromptUrl(defaultPrompt.getActionPath() + "?reportId=" + targetReport.getId());
				form.setReportParameterInfo(targetReport.getParameterInfo());
			}
			
		}else if(targetReport.hasCustomPrompt()){

			form.setHasCustomPrompt(true);
			CustomPromptAssociation customPromptAssociation = targetReport.getCustomPromptAssociation();
			
			// The association rewrites the parameter names in the form's inputs in place for the
			// prompt screen. Its extra parameters are appended after "&" to the prompt URL.
			customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());
			
			form.setCustomPromptUrl(customPromptAssociation.getCustomPrompt().getActionPath() + "?reportId=" + targetReport.getId() + "&"+ customPromptAssociation.getExtraPromptParams());
			form.setReportParameterInfo(targetReport.getParameterInfo());
		}
		
		// The populated form is sent as JSON instead of forwarding to the window view.
		aContext.getRequest().setAttribute("clientJs", form.getJsonObjectString());
		return aContext.getMapping().findForward("clientJs");
	}
	
	/**
	 * Use this for anonymousReports and archivedReports. 
	 */
	private ActionForward displayEditReiDialogForReiId(IActionContext aContext) {
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		Long reiId = form.getReiId();
		
		// The report instance leads to the execution request that produced it, and through that to
		// the launch target.
		ReportInstance reportInstance =super.getReportService().getReportInstance(reiId);
		// The ReportExecutionInputs associated with the report instance.
		ReportExecutionInputs rei = reportInstance.getReportExecutionRequest().getReportExecutionInputs();
		
		IReportExecutionRequestTarget target = reportInstance.getReportExecutionRequest().getTarget();

		// The exact target type that initiated that launch.  Keep in mind that this may have been from a ReportProfileWizard.
		ReportExecutionRequestTargetTypeEnum targetType = target.getTargetType();
		
		MessageSource source = getLocalizedStrings();
		// An anonymous report not created from a profile cannot be edited here. The user gets a
		// localized error naming the target type, and no dialog opens.
		if(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals(targetType)){
			if(((AnonymousReport)target).getOriginatedFromProfile()==null){
				String clientJs = source.getMessage("reportViewer.alert.failedToFindReport"
						, new Object[]{target.getTargetType().getName()}, getUserLocale().getJavaLocale());
				aContext.getRequest().setAttribute("clientJs", super.buildExtErrorMessage(clientJs));
				return aContext.getMapping().findForward("clientJs");
			}
		}
		
		Report targetReport = target.getTargetReport();

		// check that the report spec can still be found in the content store
		if (targetReport != null && !targetReport.existsInContentStore(super.getAdfServiceAccountCrnFacade())) {
			String path = targetReport.getContentStorePath()==null?"ContentStorePath:null":targetReport.getContentStorePath().getValue();
			String defaultMessage = String.format("This report profile [%1$s] cannot be loaded. Unable to locate the " +
					"report specification for this report [%2$s] in the Cognos Content Store. The requested report " +
					"has either been deleted or moved. Please verify this report exists in Cognos or contact your " +
					"Administrator.", targetReport.getReportName(getUserLocale()), 
					path);
			// The localized "missing.report.spec.msg" is used, with the formatted English text as
			// fallback. It is raised as an unchecked exception rather than as a clientJs error.
			throw new RuntimeException(getLocalizedStrings()
					.getMessage("missing.report.spec.msg", new Object[] { 
							targetReport.getReportName(getUserLocale()), 
							path
						}, defaultMessage, getUserLocale().getJavaLocale()));
		}
		
		// The request target type is mapped to a content node type by name, and stored as the
		// form's target type and launch node type.
		ContentNodeTypeEnum contentNodeType = ContentNodeTypeEnum.parseFromName( targetType.getName());
		form.setTargetType( contentNodeType.getName());
		
		form.setLaunchNodeType(contentNodeType.getValue());

		// The dialog is then built from the execution request id, so the delegate reloads the
		// request itself.
		form.setRerId(reportInstance.getReportExecutionRequest().getId());
	
		// The delegate resets targetType and targetId for profile, report and anonymous targets,
		// replacing the values set just above.
		return displayEditReiForRerDialog(aContext);
	}
	
	/**
	 * Use this for reports/reportProfiles.
	 */
	private ActionForward displayEditReiDialog(IActionContext aContext) {
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		ContentNodeTypeEnum nodeType = form.getLaunchNodeTypeAsEnum();
		
		// The form is exposed as "reiForm" for the window view this handler forwards to.
		aContext.getRequest().setAttribute("reiForm", form);
		// Find which type of object (SoftLink, Report, ReportProfile) was selected for wiring up the advanced report profile editor.
		IContentNode selectedNode;
		AbstractExecutableContentNode targetProfile;
		IReportExecutionRequestTarget target = null;
		// The launch node is resolved in the same way as in populateExtEditProfile, but this
		// handler renders a view instead of JSON.
		if(ContentNodeTypeEnum.SOFTLINK.equals(nodeType)){
			SoftLink softLink = super.getContentManagementService().getSoftLinkById(form.getLaunchNodeId());
			selectedNode = softLink;
			targetProfile = softLink.getTargetProfile();
			form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
			form.setTargetId(softLink.getTargetProfile().getId());
		}else if(ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType)){
			ReportProfile profile = super.getContentManagementService().getReportProfileById(form.getLaunchNodeId());
			selectedNode = profile;
			targetProfile = profile;
			form.setTargetId(profile.getId());
		}else if(ContentNodeTypeEnum.REPORT.equals(nodeType) || ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType)){
			Report report = super.getContentManagementService().getReportById(form.getLaunchNodeId());
			selectedNode = report;
			targetProfile = report;
			form.setTargetId(report.getId());
		}else{
			throw new IllegalStateException("supplied launchNodeType [" + nodeType + "] is not supported");
		}
		form.setSaveToFolderId(selectedNode.getParentFolder().getId());
		String saveToFolderPath = selectedNode.getParentFolder().getPath();

		form.setPrivateProfile(false);
		// The private-folder rule matches the JSON handler: a parent path under the user's private
		// root sets privateProfile. It uses the prototype folder path when one exists.
		if( StringUtils.contains(selectedNode.getParentFolder().getPath(),aContext.getCurrentUser().getRootPrivateContentFolderPath())){
			if(selectedNode.getParentFolder().getPrototypeFolder() != null){
				saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
			}
			form.setPrivateProfile(true);
		}
		
		form.setSaveToFolderPath(saveToFolderPath);
		form.setTargetType(selectedNode.getNodeType().getName());
		form.setReportExecutioninputs(((IReportExecutionRequestTarget)targetProfile).getReportExecutionInputs());
		
		// Make sure we at least have minimal output preferences
		((IReportExecutionRequestTarget)targetProfile).getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();
		
		// Fetch locale.
		RclLocale locale = getUserLocale();
		// Fetch profile name
		form.setTargetName(((IReportExecutionRequestTarget)targetProfile).getName(locale));
		form.setSaveAsNewProfileName(((IReportExecutionRequestTarget)targetProfile).getName(locale) + " - ");
		// Populate initial entrypoint
		form.setInitialEntryPoint(aContext.getMapping().getParameter());
		// Populate defaultEmailServer
		form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
		
		// Populate all the available report destination types
		form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(aContext.getCurrentUser().getOrganization().getId()));
		
		// Report information
		Report targetReport = ((IReportExecutionRequestTarget)targetProfile).getTargetReport();
		// ensure that the report spec can still be found in the content store; otherwise fail with a readable message
		if(!ContentNodeTypeEnum.WIZARD_REPORT.equals(nodeType) && targetReport != null && (!targetReport.existsInContentStore(super.getAdfServiceAccountCrnFacade()))){
			String path = targetReport.getContentStorePath()==null?"ContentStorePath:null":targetReport.getContentStorePath().getValue();
			String defaultMessage = String.format("This report profile [%1$s] cannot be loaded. Unable to locate the " +
					"report specification for this report [%2$s] in the Cognos Content Store. The requested report " +
					"has either been deleted or moved. Please verify this report exists in Cognos or contact your " +
					"Administrator.", targetReport.getReportName(getUserLocale()), path);
			throw new RuntimeException(getLocalizedStrings()
					.getMessage("missing.report.spec.msg", new Object[] { 
							targetReport.getReportName(getUserLocale()), path
						}, defaultMessage, getUserLocale().getJavaLocale()));
		}
		form.setTargetReport(targetReport);
		
		// Does it have parameters?
		if(targetReport.hasParameters() && !targetReport.hasCustomPrompt()){

			IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment)super.getBean("rclCustomerEnvironment");
			CustomPrompt defaultPrompt = customerEnv.getDefaultCustomPrompt(targetReport);
			if(defaultPrompt != null){
				form.setHasCustomPrompt(true);
				form.setCustomPromptUrl(defaultPrompt.getActionPath() + "?reportId=" + targetReport.getId());
				form.setReportParameterInfo(targetReport.getParameterInfo());
			}else{
				form.setCustomPromptUrl(null);
			}

		}else if(targetReport.hasCustomPrompt()){

			form.setHasCustomPrompt(true);
			CustomPromptAssociation customPromptAssociation = targetReport.getCustomPromptAssociation();
			
			customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());
		
			form.setCustomPromptUrl(customPromptAssociation.getCustomPrompt().getActionPath() + "?reportId=" + targetReport.getId() + "&"+ customPromptAssociation.getExtraPromptParams());
			form.setReportParameterInfo(targetReport.getParameterInfo());
		}else{
			form.setCustomPromptUrl(null);
		}

		// Forwards to the editor window view instead of writing JSON.
		return aContext.getMapping().findForward("displayExtWindow");
	}

	/**
	 * Use this for anonymousReports and archivedReports. 
	 */
	private ActionForward displayEditReiForRerDialog(IActionContext aContext) {
		// The DAO is fetched only to reach the shared Hibernate session and switch it to manual
		// flush before the request is loaded.
		IReportDao reportDao = (IReportDao)super.getBean("reportDao");

		org.hibernate.Session hibernateSession = reportDao.getHibernateSession();
		hibernateSession.setHibernateFlushMode(FlushMode.MANUAL);
		
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		aContext.getRequest().setAttribute("reiForm", form);
		
		AnonymousReport anonymousReport = null;
		// The execution request named by the form's rerId supplies both the target and the inputs
		// that were used at launch.
		ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(form.getRerId());
		
		IReportExecutionRequestTarget target = rer.getTarget();
		Report targetReport = target.getTargetReport();
		// check that the report spec can still be found in the content store
		if (targetReport != null && !targetReport.existsInContentStore(super.getAdfServiceAccountCrnFacade())) {
			String path = targetReport.getContentStorePath()==null?"ContentStorePath:null":targetReport.getContentStorePath().getValue();
			String defaultMessage = String.format("This report profile [%1$s] cannot be loaded. Unable to locate the " +
					"report specification for this report [%2$s] in the Cognos Content Store. The requested report " +
					"has either been deleted or moved. Please verify this report exists in Cognos or contact your " +
					"Administrator.", targetReport.getReportName(getUserLocale()), 
					path);
			throw new RuntimeException(getLocalizedStrings()
					.getMessage("missing.report.spec.msg", new Object[] { 
							targetReport.getReportName(getUserLocale()), 
							path
						}, defaultMessage, getUserLocale().getJavaLocale()));
		}
		
		form.setTargetReport(targetReport);
		// The exact target type that initiated that launch.  Keep in mind that this may have been from a ReportProfileWizard.
		ReportExecutionRequestTargetTypeEnum targetType = target.getTargetType();
		// Profile and report targets take their ids from the request. An anonymous target takes
		// its originating profile's id when there is one, otherwise its own id. Other target types
		// leave targetType and targetId as posted.
		if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.equals(targetType)){
			form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
			form.setTargetId(rer.getTargetReportProfileId());
		}else if(ReportExecutionRequestTargetTypeEnum.REPORT.equals(targetType)){
			form.setTargetType(ContentNodeTypeEnum.REPORT.getName());
			form.setTargetId(rer.getTargetReportId());
		}else if(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals(targetType)){
			anonymousReport = rer.getTargetAnonymousReport();
			ReportProfile originatingProfile = anonymousReport.getOriginatedFromProfile();
			if(originatingProfile == null){
				form.setTargetId(anonymousReport.getId());
			}else{
				form.setTargetId(originatingProfile.getId());
			}
			form.setTargetType(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName());
		}
		
		// Anonymous reports are saved under their own path and never marked private. Other targets
		// are treated as content nodes and get the parent-folder and private-root rule.
		if(target instanceof AnonymousReport && anonymousReport != null){
			String saveToFolderPath = anonymousReport.getPath();
			form.setPrivateProfile(false);
			form.setSaveToFolderPath(saveToFolderPath);
			form.setHasCustomPrompt(false);
		}else{
			IContentNode selectedNode = (IContentNode)target;
			String saveToFolderPath = selectedNode.getParentFolder().getPath();
			form.setPrivateProfile(false);
			if( StringUtils.contains(selectedNode.getParentFolder().getPath(),aContext.getCurrentUser().getRootPrivateContentFolderPath())){
				if(selectedNode.getParentFolder().getPrototypeFolder() != null){
					saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
				}
				form.setPrivateProfile(true);
			}
			
			form.setSaveToFolderPath(saveToFolderPath);
			form.setHasCustomPrompt(target.getTargetReport().hasCustomPrompt());
		}
		
		// The inputs shown are the request's stored inputs, not the target's current defaults.
		form.setReportExecutioninputs(rer.getReportExecutionInputs());
		// Make sure we at least have minimal output preferences
		target.getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();
		
		// Fetch locale.
		RclLocale locale = getUserLocale();
		// Fetch profile name
		form.setTargetName(target.getName(locale));
		form.setSaveAsNewProfileName(target.getName(locale) + " - ");
		// Populate initial entrypoint
		form.setInitialEntryPoint(aContext.getMapping().getParameter());
		// Populate defaultEmailServer
		form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
		// Populate all the available report destination types
		Long organizationId = aContext.getCurrentUser().getOrganization().getId();
		// The destination list is scoped to the current user's organization.
		form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(organizationId));

		// Does it have parameters?
		form.setHasCustomPrompt(false);
		form.setCustomPromptUrl(null);
		if(targetReport.hasParameters() && !targetReport.hasCustomPrompt()){

			IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment)super.getBean("rclCustomerEnvironment");
			CustomPrompt defaultPrompt = customerEnv.getDefaultCustomPrompt(targetReport);
			if(defaultPrompt != null){
				form.setHasCustomPrompt(true);
				// Default prompt URL example: action path "/prompt.do" and report id 42 give
				// "/prompt.do?reportId=42".
				form.setCustomPromptUrl(defaultPrompt.getActionPath() + "?reportId=" + targetReport.getId());
				form.setReportParameterInfo(targetReport.getParameterInfo());
			}

		}else if(targetReport.hasCustomPrompt()){
			form.setHasCustomPrompt(true);
			CustomPromptAssociation customPromptAssociation = targetReport.getCustomPromptAssociation();
			// The request's parameter names are rewritten in place for the prompt screen before
			// the URL with the extra prompt parameters is built.
			customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());	
			form.setCustomPromptUrl(customPromptAssociation.getCustomPrompt().getActionPath() + "?reportId=" + 
					targetReport.getId() + "&"+ customPromptAssociation.getExtraPromptParams());
			form.setReportParameterInfo(targetReport.getParameterInfo());
		}

		target.getTargetContentNode().getNodeType();
		return aContext.getMapping().findForward("displayExtWindow");
	}

	/**
	 * Similar to displayEditReiForRerDialog, but returns the populated form as a JSON object
	 * for the client instead of forwarding to the window view.
	 */
	private ActionForward populateExtEditProfileForRer(IActionContext aContext) throws Exception{

		// Same loading as displayEditReiForRerDialog, but without the content store check. It also
		// adds the inputs XML, the transient report and its package to the JSON.
		IReportDao reportDao = (IReportDao)super.getBean("reportDao");
		org.hibernate.Session hibernateSession = reportDao.getHibernateSession();
		hibernateSession.setHibernateFlushMode(FlushMode.MANUAL);
		
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		AnonymousReport anonymousReport = null;
		ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(form.getRerId());
		IReportExecutionRequestTarget target = rer.getTarget();
		Report targetReport = target.getTargetReport();
		form.setTargetReport(targetReport);
		// The exact target type that initiated that launch.  Keep in mind that this may have been from a ReportProfileWizard.
		ReportExecutionRequestTargetTypeEnum targetType = target.getTargetType();
		// Target id rules as in the window handler: profile and report ids come from the request,
		// and anonymous targets prefer their originating profile's id.
		if(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.equals(targetType)){
			form.setTargetType(ContentNodeTypeEnum.REPORT_PROFILE.getName());
			form.setTargetId(rer.getTargetReportProfileId());
		}else if(ReportExecutionRequestTargetTypeEnum.REPORT.equals(targetType)){
			form.setTargetType(ContentNodeTypeEnum.REPORT.getName());
			form.setTargetId(rer.getTargetReportId());
		}else if(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals(targetType)){
			anonymousReport = rer.getTargetAnonymousReport();
			ReportProfile originatingProfile = anonymousReport.getOriginatedFromProfile();
			if(originatingProfile == null){
				form.setTargetId(anonymousReport.getId());
			}else{
				form.setTargetId(originatingProfile.getId());
			}
			form.setTargetType(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName());
		}
		
		// Anonymous targets save to their own path and are not private. Others use the parent
		// folder, or the prototype folder under the private root.
		if(target instanceof AnonymousReport && anonymousReport != null){
			String saveToFolderPath = anonymousReport.getPath();
			form.setPrivateProfile(false);
			form.setSaveToFolderPath(saveToFolderPath);
			form.setHasCustomPrompt(false);
		}else{
			IContentNode selectedNode = (IContentNode)target;
			String saveToFolderPath = selectedNode.getParentFolder().getPath();
			form.setPrivateProfile(false);
			if( StringUtils.contains(selectedNode.getParentFolder().getPath(),aContext.getCurrentUser().getRootPrivateContentFolderPath())){
				if(selectedNode.getParentFolder().getPrototypeFolder() != null){
					saveToFolderPath = selectedNode.getParentFolder().getPrototypeFolder().getPath();
				}
				form.setPrivateProfile(true);
			}
			
			form.setSaveToFolderPath(saveToFolderPath);
			form.setHasCustomPrompt(target.getTargetReport().hasCustomPrompt());
		}
		
		
		form.setReportExecutioninputs(rer.getReportExecutionInputs());
		// The XML of the stored inputs is what the client edits and posts back, and
		// updateReiFromExt parses it on save or run.
		form.setReiXml(rer.getReportExecutionInputs().getReiAsXml());
		// Make sure we at least have minimal output preferences
		target.getDefaultReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();
		
		// Fetch locale.
		RclLocale locale = getUserLocale();
		// Fetch profile name
		form.setTargetName(target.getName(locale));
		form.setSaveAsNewProfileName(target.getName(locale) + " - ");
		// Populate initial entrypoint
		form.setInitialEntryPoint(aContext.getMapping().getParameter());
		// Populate defaultEmailServer
		form.setEmailServerDestinationId(aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
		// Populate all the available report destination types
		
		Long organizationId = aContext.getCurrentUser().getOrganization().getId();
		form.setAvailableDestinations(super.getDeliveryService().getReportOutputDestinationsByOrganizationId(organizationId));

		// The transient report is needed for the package path set on the next line.
		form.setCrnReport(CrnReport.createTransientInstance(targetReport.getDefaultName(), 
				targetReport.getReportSpecXml(super.getAdfServiceAccountCrnFacade()),
				super.getAdfServiceAccountCrnFacade()));
		form.setCrnPackage(form.getCrnReport().getSpecModelPath());
		
		// Does it have parameters?
		form.setHasCustomPrompt(false);
		form.setCustomPromptUrl(null);
		if(targetReport.hasParameters() && !targetReport.hasCustomPrompt()){

			IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment)super.getBean("rclCustomerEnvironment");
			CustomPrompt defaultPrompt = customerEnv.getDefaultCustomPrompt(targetReport);
			if(defaultPrompt != null){
				form.setHasCustomPrompt(true);
				form.setCustomPromptUrl(defaultPrompt.getActionPath() + "?reportId=" + targetReport.getId());
				form.setReportParameterInfo(targetReport.getParameterInfo());
			}

		}else if(targetReport.hasCustomPrompt()){
			form.setHasCustomPrompt(true);
			CustomPromptAssociation customPromptAssociation = targetReport.getCustomPromptAssociation();

			customPromptAssociation.translateParamNamesForPromptScreen(form.getReportExecutioninputs().getParameterSet());
			
			form.setCustomPromptUrl(customPromptAssociation.getCustomPrompt().getActionPath() + "?reportId=" + targetReport.getId() + "&"+ customPromptAssociation.getExtraPromptParams());
			form.setReportParameterInfo(targetReport.getParameterInfo());
		}

		// Responds with the whole form as a JSON string through the "clientJs" forward.
		aContext.getRequest().setAttribute("clientJs", form.getJsonObjectString());
		
		return aContext.getMapping().findForward("clientJs");
	}
	
	/**
	 * Handles the saveAs functionality.
	 */
	private ActionForward doSaveAs(IActionContext aContext) {

		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		// The posted XML replaces the form's inputs before anything is copied into the new
		// profile.
		updateReiFromExt(aContext, form);
		
		// retrieves the target folder id
		Long saveToFolderId = getContentManagementService().getFolderByPath(form.getSaveToFolderPath(),
				false, getUserRclSessionContext()).getFolder().getId();

		CreateReportProfileResult createResult;
		// For a report or wizard report target, the new profile points at that report. Otherwise
		// targetId is looked up as a report profile, and the new profile points at that profile's
		// target report.
		if(ContentNodeTypeEnum.REPORT.equals(form.getTargetTypeAsEnum()) || ContentNodeTypeEnum.WIZARD_REPORT.equals(form.getTargetTypeAsEnum())){
			
			Report sourceReport = getContentManagementService().getReportById(form.getTargetId());
			// The inputs are translated against the source node before the profile is created from
			// them.
			form.getReportExecutioninputs().translateIfNeccessary(sourceReport);
			createResult = getContentManagementService().createReportProfile(form.getSaveAsNewProfileName(), aContext.getCurrentUser(), 
					saveToFolderId, sourceReport.getId(), form.getReportExecutioninputs(), form.isPrivateProfile(), getUserRclSessionContext());
			
		} else {
			ReportProfile sourceProfile = getContentManagementService().getReportProfileById(form.getTargetId());
			form.getReportExecutioninputs().translateIfNeccessary(sourceProfile);
			createResult = getContentManagementService().createReportProfile(form.getSaveAsNewProfileName(), aContext.getCurrentUser(), saveToFolderId, 
					sourceProfile.getTargetReport().getId(), form.getReportExecutioninputs(), form.isPrivateProfile(), getUserRclSessionContext());
		}
		
		
		String clientJs;
		// The client gets a generic success message or the service's failure reason; the created
		// profile is only logged.
		if(createResult.succeeded()){
			log.debug("created new report profile [" + createResult.getReportProfile() + "]");
			
			clientJs = buildExtSuccessMessage();
		} else {
			clientJs = buildExtErrorMessage(createResult.getFailureReason());
		}

		aContext.getRequest().setAttribute("clientJs", clientJs);

		return aContext.getMapping().findForward("clientJs");
	}
	
	/**
	 * Launches the target report with the edited execution inputs.
	 */
	private ActionForward doRun(IActionContext aContext) {
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		// The run uses the posted inputs, not the target's saved ones.
		updateReiFromExt(aContext, form);
		ReportExecutionInputs rei = form.getReportExecutioninputs();
		
		// The locale of the thread's session context drives every localized message in this
		// response.
		RclLocale rclLocale = RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale();
		
		// Launch the report.
		Long targetId = form.getTargetId();
		StringBuffer clientJs = new StringBuffer();

		
		JSONObject jsonResponse = new JSONObject();
		StringBuffer errMessage = new StringBuffer(256);
		JSONArray failedReports = new JSONArray();
		
		MessageSource source = getLocalizedStrings();
		
		
	    // The target is loaded as a generic executable node only so that the inputs can be
	    // translated against it.
	    AbstractExecutableContentNode sourceReport = (AbstractExecutableContentNode)  getContentManagementService().getContentNode(targetId);
		rei.translateIfNeccessary(sourceReport);

		// One target id is wrapped in an array for the batch launch API. Output requests go under
		// the user's private request folder path.
		LaunchReportsResult launchReportsResult = super.getReportService().launchReports(new Long[]{targetId}, 
				aContext.getCurrentUser().getRootPrivateRerFolderPath(), rei, aContext.getCurrentUser(), RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());

		try{
			// Any unlaunched target marks the response unsuccessful and starts the message with
			// the localized header followed by two newlines.
			if(launchReportsResult.getTargetsNotLaunched().size() > 0 ){
				
				jsonResponse.put("success", false);
				errMessage = errMessage.append(source.getMessage("execution.failedExecutionMsg", null, rclLocale.getJavaLocale())+"\n\n");
				LaunchReportResult eachResult = null;
				
				// With exactly one failure and a failure code of 0, only that result is reported.
				// Otherwise every unlaunched result is listed. Either way each failed entry
				// carries the target report's id, a type of report profile or report, and the
				// overall failure code.
				if(launchReportsResult.getTargetsNotLaunched().size()==1 &&
						launchReportsResult.getFailureReasonCode() == 0){
					LaunchReportResult result = launchReportsResult.getTargetsNotLaunched().get(0);
					AbstractExecutableContentNode node = result.getRerTarget().getTargetReport();
					ContentNodeTypeEnum nodeType = (ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == result.getRerTarget().getTargetType())
							?	ContentNodeTypeEnum.REPORT_PROFILE
							:	ContentNodeTypeEnum.REPORT;
					errMessage.append(
							source.getMessage("execution.failedExecutionMsg.failureList",
									new Object[]{ result.getRerTarget().getName(rclLocale),
									result.getTestResult().prettyPrintFailureReasons(rclLocale) }, 
									rclLocale.getJavaLocale()));
					JSONObject failedReport = new JSONObject();
					failedReport.put("id", node.getId());
					failedReport.put("type", nodeType.getValue());
					failedReport.put("failureReasonCode", launchReportsResult.getFailureReasonCode());
					failedReports.put(failedReport);
					
				}else{
					Iterator itor = launchReportsResult.getTargetsNotLaunched().iterator();
					while (itor.hasNext()) {
						eachResult = (LaunchReportResult)itor.next();
						errMessage.append(source.getMessage("execution.failedExecutionMsg.failureList", 
								new Object[]{ eachResult.getRerTarget().getName(rclLocale), 
								eachResult.getTestResult().prettyPrintFailureReasons(rclLocale) }, 
								rclLocale.getJavaLocale()));
						try{

							ContentNodeTypeEnum nodeType = 
								(ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE == eachResult.getRerTarget().getTargetType())
									?	ContentNodeTypeEnum.REPORT_PROFILE
									:	ContentNodeTypeEnum.REPORT;
							JSONObject failedReport = new JSONObject();
							failedReport.put("id", eachResult.getRerTarget().getTargetReport().getId());
							failedReport.put("type", nodeType.getValue());
							failedReport.put("failureReasonCode", launchReportsResult.getFailureReasonCode());
							failedReports.put(failedReport);	
						}catch(Exception e){
							throw new RuntimeException(e.getMessage(), e);
						}
					}
				}
				
				// The accumulated message goes into "msg" only in this failure branch.
				jsonResponse.put("msg",errMessage);
			}
			
			// If any target launched, "success" is set to true, replacing the false set above when
			// some targets failed and others did not.
			if(launchReportsResult.getTargetsLaunched().size() > 0){

				jsonResponse.put("success", true);
				
				// Report viewing stuffs
				RclAuthentication authentication = (RclAuthentication)SecurityContextHolder.getContext().getAuthentication().getPrincipal();
				UserPreference userPreference = authentication.getRclUser().getPreferences();
				StringBuffer rerAutoLaunchers = new StringBuffer();
				LaunchReportResult eachResult = null;
				StringBuffer fgLaunchRerIds = new StringBuffer("var rerIdsToLaunch = new Array();");
				boolean launchInProgressRers = false;

				String localized = source.getMessage("folderContents.reportsSubmitted",null,rclLocale.getJavaLocale());
				// The submitted-reports notice is HTML. Its parts are JavaScript-escaped because
				// the whole message is placed inside a single-quoted script string further down.
				StringBuffer displayMessage = new StringBuffer(
						"<p>" 
						+ StringEscapeUtils.escapeJavaScript(localized) 
						+ "<ul style=\"padding:10px;list-style-type:disc;list-style-position:inside;\">"	
						);
				JSONArray rerIdsToAutoView = new JSONArray();
				JSONArray rerIdsToView = new JSONArray();
				JSONArray cognosRerIdsToView = new JSONArray();
				Iterator itor = launchReportsResult.getTargetsLaunched().iterator();	
				while(itor.hasNext()) {
					eachResult = (LaunchReportResult)itor.next();
					// Report names are HTML-escaped and then JavaScript-escaped, so a quote in a
					// name cannot end the script string.
					displayMessage.append("<li>" + StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml(eachResult.getRerTarget().getName(getUserLocale()))) + "</li>");
					
					// The launch type comes from the run's inputs, so every launched request
					// follows the same branch. Auto-view ids are collected only when the type is
					// neither FOREGROUND nor COGNOS_VIEWER.
					if(rei.getLaunchPreference().getLaunchType() == LaunchTypeEnum.FOREGROUND){
						launchInProgressRers = true;
						fgLaunchRerIds.append("rerIdsToLaunch.push("+eachResult.getRerId()+");\n");
						rerIdsToView.put(eachResult.getRerId());	
					}else if (rei.getLaunchPreference().getLaunchType() == LaunchTypeEnum.COGNOS_VIEWER ){
						rerAutoLaunchers.append("uiController.getFrameSetUiController().addRerToWatchlist("+eachResult.getRerId()+");\n");
						cognosRerIdsToView.put(eachResult.getRerId());
					}else if (userPreference.isAutomaticallyLaunchReportViewer()){
						rerIdsToAutoView.put(eachResult.getRerId());
					}
				}
				// and close display message
				displayMessage.append("</ul></p>");
				// Let user know what's actually going to happen and append message if config demands it.
				if(userPreference.isAutomaticallyLaunchReportViewer()){
					displayMessage.append(
							"<p>" + StringEscapeUtils.escapeJavaScript(source.getMessage("folderContents.reportWilAutoLaunch",
									null, getUserLocale().getJavaLocale())) + "</p>"
							);
					// Add code to auto launch report viewers.
					clientJs.append(rerAutoLaunchers);
				}
				
				// For foreground launches the script builds the id array and then opens the
				// viewer. For example, ids 11 and 12 give the array setup, two push calls, then
				// launchReportViewer(rerIdsToLaunch).
				if(launchInProgressRers){
					// Auto launch all in-progress reports.
					clientJs	.append(fgLaunchRerIds)
								.append("launchReportViewer(rerIdsToLaunch);");
				}
				
				// Queues the notice for display by the client through
				// uiController.setServerInfoMessage, using the escaped HTML built above.
				clientJs.append("uiController.setServerInfoMessage('"+displayMessage+"');");
				try{
					jsonResponse.put("rerIdsToAutoView",rerIdsToAutoView);
					jsonResponse.put("cognosRerIdsToView", cognosRerIdsToView);
					jsonResponse.put("rerIdsToLaunchInForeground", rerIdsToView);
					jsonResponse.put("displayMessage", displayMessage);
				}catch(JSONException e){
					throw new RuntimeException(e.getMessage(), e);
				}
			}
			
			// Each browser URL gets "&m_passportID=" and the current passport id appended, so the
			// URLs are expected to already carry a query string.
			if(launchReportsResult.hasBrowserLaunches()){
				
				JSONArray jsonArray = new JSONArray();
				String eachUrl;

	    		Iterator executeUrlIterator = launchReportsResult.getTargetsToLaunchInBrowser().iterator();
	    		while (executeUrlIterator.hasNext()) {
	    			eachUrl = (String) executeUrlIterator.next();
	    			jsonArray.put(eachUrl + "&m_passportID=" + aContext.getCrnFacade().getCamPassportId());
	    		}
				
				try{
					jsonResponse.put("windowsToOpen", jsonArray);
					
		    		if (launchReportsResult.getWarmUpUrls() != null && launchReportsResult.getWarmUpUrls().size() > 0) {
		    			// Only the first warm-up URL is sent, with the same passport suffix.
		    			jsonResponse.put("warmUpUrl", launchReportsResult.getWarmUpUrls().get(0) + "&m_passportID=" + aContext.getCrnFacade().getCamPassportId());
		    		}
				}catch(Exception e){
					throw new RuntimeException(e.getMessage(), e);
				}
			}
			// The response is written directly to the response writer, and a null forward tells
			// Struts not to render a view.
			jsonResponse.put("clientJs",clientJs);
			aContext.getResponse().getWriter().write(jsonResponse.toString());
			return null;
		}catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}	
	}
	
	/**
	 * Handles the Save fuctionality.
	 */
	private ActionForward doSave(IActionContext aContext) {

		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		
		// Saving a plain report target requires membership in one of the security admin groups.
		// Profiles, wizard reports and anonymous reports skip this check.
		if( (ContentNodeTypeEnum.REPORT == form.getTargetTypeAsEnum()) && !WebUtil.isCallerMemberOfRole(aContext.getRequest(), RclEnvironment.getRclSecurityAdminGroupsArray())){
			MessageResources messageResources = aContext.getResources("rcl");
			aContext.getRequest().setAttribute(
					"clientJs",
					buildExtErrorMessage(messageResources.getMessage(getUserLocale().getJavaLocale(),
							"profileWizard.error.permissions.save")));
			return aContext.getMapping().findForward("clientJs");
		}
		
		// The posted XML is parsed only after the permission check passes.
		updateReiFromExt(aContext, form);
		
		// Anonymous targets are compared by name against the request target type, which is the
		// value the request-based display handlers store.
		if(form.getTargetType().equals(ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getName())){

			// the target id may be the originating profile's, so a request's report is its own
			AnonymousReport report = form.getRerId() == null ? super.getReportService().getAnonymousReport(form.getTargetId())
					: super.getReportService().getReportExecutionRequest(form.getRerId()).getTargetAnonymousReport();
			report.setReportExecutionInputs(form.getReportExecutioninputs());
			getReportService().saveAnonymousReport(report);
			
		}else{
		
			ContentNodeTypeEnum type = ContentNodeTypeEnum.parseFromName(form.getTargetType());

			// Report and wizard report targets get the new inputs and are updated through the
			// content service.
			if( ContentNodeTypeEnum.REPORT.equals(type) || ContentNodeTypeEnum.WIZARD_REPORT.equals(type)){
				Report targetReport = getContentManagementService().getReportById(form.getTargetId());
				targetReport.setReportExecutionInputs(form.getReportExecutioninputs(), true);
				
				log.debug("saving updated report, id =[" + targetReport.getId() + "], name = [" + targetReport.getName(RclLocaleCache.getSystemDefaultLocale()) + "]");
				getContentManagementService().updateReport(targetReport);
				
			} else if(ContentNodeTypeEnum.REPORT_PROFILE.equals(type)){
				ReportProfile targetReportProfile = getContentManagementService().getReportProfileById(form.getTargetId());
				// A profile also takes the name edited in the dialog, stored for the user's
				// locale.
				targetReportProfile.setReportExecutionInputs(form.getReportExecutioninputs(), true);
				// Update the soft profile name
				RclLocale locale = getUserLocale();
				targetReportProfile.setName(form.getTargetName(), locale);
				
				log.debug("saving updated reportProfile, id =[" + targetReportProfile.getId() + "], name = [" + targetReportProfile.getName(RclLocaleCache.getSystemDefaultLocale()) + "]");
				getContentManagementService().updateReportProfile(targetReportProfile);
				
			} else {
				// Any other type, such as a soft link type name, is rejected with a validation
				// error.
				throw new ValidationMessageException("Can't save report profile for unsupported type.");
			}
		}	
		aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());

		return aContext.getMapping().findForward("clientJs");
	}
	
	/*
	 * Rebuilds the form's execution inputs from the XML posted by the client.
	 */
	private void updateReiFromExt(IActionContext aContext, EditReportExecutionInputsForm aForm) {
		// Parsing alone builds the new inputs; nothing from the previous inputs on the form is
		// merged in.
		ReportExecutionInputs updatedRei = new ReportExecutionInputsXmlParser().parse(aForm.getReiXml());

		// An expiration of 0 days is stored as null, so a zero posted by the client is kept as no
		// value.
		if(updatedRei.getOutputExpirationDays()==0){
			updatedRei.setOutputExpirationDays(null);
		}
		
		aForm.setReportExecutioninputs(updatedRei);
		// The fix-up runs on the same object the form now holds, so running it after the set still
		// affects the form.
		updatedRei.fixInconsistentSelections();
	}
	
	/**
	 * Return json representation of the sql queries for the specified report profile + format adjustments.
	 */
	private ActionForward getReportProfileSql(IActionContext aContext) throws IOException, JSONException {
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm) aContext.getForm();

		// Every target type requires admin group membership to see the generated SQL. Others get a
		// localized permission error through the clientJs forward.
		if(!WebUtil.isCallerMemberOfRole(aContext.getRequest(), RclEnvironment.getRclSecurityAdminGroupsArray())){
			MessageResources messageResources = aContext.getResources("rcl");
			aContext.getRequest().setAttribute(
					"clientJs",
					buildExtErrorMessage(messageResources.getMessage(getUserLocale().getJavaLocale(),
							"profileWizard.error.permissions.getSQL")));
			return aContext.getMapping().findForward("clientJs");
		}

		// Unlike updateReiFromExt, this parse does not normalise expiration days or fix
		// selections.
		ReportExecutionInputs updatedRei = new ReportExecutionInputsXmlParser().parse(form.getReiXml());
		form.setReportExecutioninputs(updatedRei);

		ReportExecutionInputs rei = form.getReportExecutioninputs();

		JSONObject jsonResponseObj = new JSONObject();
		JSONArray jsonSqlStatements = new JSONArray();
		// The array is attached before it is filled; org.json keeps the reference, so statements
		// added later still appear in the output.
		jsonResponseObj.put("sqlStatements", jsonSqlStatements);

		// The service generates a report specification for the target with the posted inputs
		// applied; only a success flag and spec or failure details are used.
		GetGeneratedReportSpecResult getGeneratedSpecResult = super.getReportService().getGeneratedReportSpecXml(form.getTargetId(), 
				form.getReportExecutioninputs(), aContext.getCurrentUser(), 
				RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());

		jsonResponseObj.put("succeeded", getGeneratedSpecResult.succeeded());

		if(getGeneratedSpecResult.succeeded()){

			// The generated spec goes into a transient report created with the request's facade,
			// which is then asked for its SQL.
			CrnReport generatedReport = CrnReport.createTransientInstance("generated version of " + form.getTargetId(), 
					aContext.getCrnFacade());
			generatedReport.setSpecification(getGeneratedSpecResult.getReportSpecXml());

			// SQL is produced per query name, using the inputs' parameter set in the engine's
			// parameter form.
			Map sqlByQueryName = generatedReport.getSql(rei.getParameterSet().asCrnParameterSet());

			java.util.List generatedSql = new java.util.ArrayList(sqlByQueryName.size());

			java.util.Map.Entry eachEntry = null;
			for(Iterator itor = sqlByQueryName.entrySet().iterator(); itor.hasNext();){
				eachEntry = (java.util.Map.Entry) itor.next();
				generatedSql.add(new String[] { (String) eachEntry.getKey(), (String) eachEntry.getValue() });
			}

			// Statements are sorted by query name so the client sees a stable order, for example
			// "Query1" before "Query2". Identical entries compare equal and a null left entry
			// sorts first.
			Collections.sort(generatedSql, new Comparator() {

				public int compare(Object aLhs, Object aRhs) {

					String[] lhs = (String[]) aLhs;
					String[] rhs = (String[]) aRhs;

					if (lhs == rhs) {return 0;}
					if (lhs == null) {return -1;}

					return lhs[0].compareTo(rhs[0]);
				}

			});

			for ( Iterator itor = generatedSql.iterator(); itor.hasNext(); ) {
				String[] eachSql = (String[])itor.next();
				JSONObject jsonSqlStatement = new JSONObject();
				jsonSqlStatement.put("key", eachSql[0]);
				jsonSqlStatement.put("sql", eachSql[1]);
				jsonSqlStatements.put(jsonSqlStatement);
			}

		} else{

			// On failure the response carries the service's code and message under "failureReason"
			// and an empty statement list.
			JSONObject jsonFailureReason = new JSONObject();
			jsonFailureReason.put("code", getGeneratedSpecResult.getFailureReasonCode());
			jsonFailureReason.put("message", getGeneratedSpecResult.getFailureReason());
			jsonResponseObj.put("failureReason", jsonFailureReason);
		}

		// As in doRun, the JSON is written directly and no forward is returned.
		aContext.getResponse().getWriter().write(jsonResponseObj.toString());
		return null;
	}
		
	/**
	 * Displays the view that shows the sql queries based on the format adjustments
	 * specified within the current report profile.
	 */
	private ActionForward displayReportProfileSqlWindow(IActionContext aContext) {
		
		EditReportExecutionInputsForm form = (EditReportExecutionInputsForm)aContext.getForm();
		
		// The form is exposed as "reiForm" for the SQL window view.
		aContext.getRequest().setAttribute("reiForm", form);
		
		// The posted inputs are parsed into the form only for display; the admin check and SQL
		// generation happen in getReportProfileSql.
		ReportExecutionInputs updatedRei = new ReportExecutionInputsXmlParser().parse(form.getReiXml());
		form.setReportExecutioninputs(updatedRei);

		
		return aContext.getMapping().findForward("displayExtSqlWindow");
	}

}
