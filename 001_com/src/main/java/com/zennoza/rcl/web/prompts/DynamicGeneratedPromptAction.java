/*
 * Struts action that builds a generated prompt screen for a report and forwards to
 * "displayPrompt". It takes the report's content store path either from a reportId, by loading the
 * report, or from a raw content store xpath. It then asks the report service for the prompt screen
 * using the form's CRN settings and credentials, and applies the display order and column count
 * from the form. The screen is stored on the form for the view to render.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Used to dynamically generate a prompt screen by reading the XML prompt spec from CRN.
 *
 */
public class DynamicGeneratedPromptAction
        extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(DynamicGeneratedPromptAction.class);

    public DynamicGeneratedPromptAction() {
        super();
    }

        /**
     * The main entry:  The action must be sent an XPath or reportId.
     *
     * @param aContext The IActionContext.
     * @return "displayPrompt"
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        DynamicGeneratedPromptForm form = (DynamicGeneratedPromptForm) aContext.getForm();

        ContentStorePath crnPath;

        // reportId takes precedence, so any xpath sent alongside it is ignored.
        if (form.getReportId() != null) {
            log.debug("using reportId [" + form.getReportId() + "]");
            Report report = super.getContentManagementService().getReportById(form.getReportId());
            crnPath = report.getContentStorePath();
        } else {
            log.debug("using contentStorePath ["  + form.getContentStoreXpath()  + "]");
            // Validate.notNull throws IllegalArgumentException when neither a reportId nor an
            // xpath was supplied.
            Validate.notNull(form.getContentStoreXpath(), "You must supply a reportId or a contentStorePath to this action (both were null)");
            crnPath = new ContentStorePath(form.getContentStoreXpath());
        }

        CrnSettingsAndCredentials crnSettingsAndCredentials = form.getCrnSettingsAndCredentials();
		GeneratedPromptScreen promptScreen = super.getReportService().getGeneratedPromptScreen(crnPath, crnSettingsAndCredentials);
		// These values are set after retrieval, so the form's choices override whatever the
		// generated screen came with.
		promptScreen.setPromptDisplayOrder(form.getDisplayOrder());
		promptScreen.setNumColumns(form.getNumColumns());
		// The view reads the screen back from the form, for example through getJsPromptScreen.
		form.setPromptScreen(promptScreen);
		return aContext.getMapping().findForward("displayPrompt");

    }
}
