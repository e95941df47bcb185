/*
 * Checks whether a content store path from a CheckNameExistsForm names a usable report and returns
 * the verdict as a JavaScript fragment. executeAction hands the form, the content management
 * service and the context to verifyReport. verifyReport loads the report by node id, or uses a new
 * one, points it at the path, and tries reading parameter info and updating metadata through a
 * chosen Cognos instance. An empty or null path, or any exception, yields lines setting isValid
 * and reportErrorMsg; success yields empty text. The fragment goes into request attribute
 * "clientJs" and the "clientJs" forward is returned, with buildErrorMsg and escapeJs composing the
 * failure text.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class ValidateReportAction extends AbstractRclAction {

	private static final Log log = LogFactory.getLog(ValidateReportAction.class);

	@Override
	public ActionForward executeAction(IActionContext aContext) {
		IContentManagementService cms = super.getContentManagementService();
		// A form of any other type bound to this mapping makes this cast throw ClassCastException.
		CheckNameExistsForm nameForm = (CheckNameExistsForm) aContext.getForm();
		return verifyReport(nameForm, cms, aContext);
	}

	private ActionForward verifyReport(final CheckNameExistsForm aForm,
									   final IContentManagementService aCms,
									   final IActionContext aContext) {
		String cognosXPath = aForm.getReportXPath();
		ContentStorePath pathObject = new ContentStorePath(cognosXPath);

		long reportId = aForm.getNodeId();
		StringBuffer clientJs = new StringBuffer();
		// Non-empty paths whose object type is not "report" skip every check and yield an empty fragment.
		if (cognosXPath == null || cognosXPath.length() == 0 || "report".equals(pathObject.getCrnObjectType())) {
			// A node id above zero loads the stored report; zero or a negative id uses a fresh
			// Report instead.
			Report report = reportId > 0 ? aCms.getReportById(reportId, true) : new Report();
			// Name, appendix flag, column definitions and path are overwritten on the in-memory
			// report before the metadata calls; this method never saves the report itself.
			if (cognosXPath != null && cognosXPath.length() > 0) {
				RclLocale locale = getUserLocale();
				report.setName("test", locale);
				report.setIsShowColDefsInAppendix(false);
				report.getReportColumnDefinitions().clear();
				report.setContentStorePath(new ContentStorePath(cognosXPath));
				try {
					// The return value is unused; only an exception thrown here matters, sending
					// control to the catch block.
					report.getParameterInfo();

					// The routing decision supplies the settings and credentials that build the
					// CrnFacade used for the metadata update.
					ICognosRoutingDecision routingDecision = report.getCognosRoutingAlgorithm().chooseCognosInstance();
					report.updateReportMetadata(new CrnFacade(routingDecision.getCrnSettingsAndServiceAccountCredentials()));
				} catch (Exception e) {
					log.error("failed to build report metadata, exception [" + e.getMessage() + "]", e);
					MessageSource source = getLocalizedStrings();
					clientJs.append("isValid = false;\n");
					clientJs.append("reportErrorMsg='").append(
							buildErrorMsg(e, source.getMessage("management.validation.failedAddMsg", null, getUserLocale().getJavaLocale()), report, locale, aContext)).append("';");
				}
			} else {
				// Reached only for a null or empty path, since the outer test lets just those and
				// report-type paths through.
				MessageSource source = getLocalizedStrings();
				clientJs.append("isValid = false;\n");
				clientJs.append("reportErrorMsg='").append(
						source.getMessage("management.validation.contentStorePathError", null, getUserLocale().getJavaLocale())).append("';");
			}
		}
		// For an empty path the value is "isValid = false;\nreportErrorMsg='<text>';"; a valid
		// report leaves it empty.
		aContext.getRequest().setAttribute("clientJs", clientJs.toString());
		return aContext.getMapping().findForward("clientJs");
	}

	private String buildErrorMsg(final Exception anException,
								 final String anErrorMessagePrefix,
								 Report aReport,
								 RclLocale aLocale,
								 IActionContext aContext) {
		StringBuffer errorMessage = new StringBuffer();
		// The suffix closes the quoted JS string after a \n escape and opens a new one, so a
		// prefix "Add failed" yields Add failed\n'  + ' inside the outer quotes.
		errorMessage.append(anErrorMessagePrefix).append("\\n'  + '");
		MessageSource source = getLocalizedStrings();
		// Only the exception message, escaped, reaches the failureList message as argument {0}.
		errorMessage.append(source.getMessage("management.validation.failureList", new Object[]{escapeJs(anException.getMessage())}, getUserLocale().getJavaLocale()));
		return errorMessage.toString();
	}

	// makes text safe to embed inside a single-quoted JavaScript string literal
	private static String escapeJs(String aText) {
		if (aText == null) {
			return null;
		}
		StringBuffer escaped = new StringBuffer(aText.length());
		for (int i = 0; i < aText.length(); i++) {
			char c = aText.charAt(i);
			switch (c) {
				case '\\': escaped.append("\\\\"); break;
				case '\'': escaped.append("\\'"); break;
				case '"': escaped.append("\\\""); break;
				case '\n': escaped.append("\\n"); break;
				case '\r': escaped.append("\\r"); break;
				case '<': escaped.append("\\u003c"); break;
				case '>': escaped.append("\\u003e"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

}
