/*
 * Loads the report named by the form's reportId and asks the report's custom prompt to generate a
 * prompt screen through the request's CRN facade. It then stores that screen on the form for the
 * view to render. The mapping's parameter picks the view: "legacy" forwards to displayPrompt, and
 * any other value forwards to ext.displayPrompt.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * action for viewing the prompt screen generated from a report's custom prompt
 */
public class XmlSpecPromptAction extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(XmlSpecPromptAction.class);

    /**
     * @see AbstractRclAction#executeAction(IActionContext aContext)
     */
    public ActionForward executeAction(IActionContext aContext) {
        XmlGeneratedPromptForm form = (XmlGeneratedPromptForm)aContext.getForm();

        Report report = getContentManagementService().getReportById(form.getReportId());
        CustomPrompt customPrompt = report.getCustomPromptAssociation().getCustomPrompt();

        GeneratedPromptScreen promptScreen = customPrompt.generatePromptScreen(aContext.getCrnFacade());
        // don't squeeze the whole screen into a fixed number of columns
        promptScreen.setUseNumColumns(false);
        form.setPromptScreen(promptScreen);

        // equals is called on the mapping parameter itself, so the action mapping must define a
        // parameter.
        if(aContext.getMapping().getParameter().equals("legacy")) {
            return aContext.getMapping().findForward("displayPrompt");
        } else {
            return aContext.getMapping().findForward("ext.displayPrompt");
        }
    }
}
