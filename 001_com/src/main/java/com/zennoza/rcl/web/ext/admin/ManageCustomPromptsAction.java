/*
 * Handles the admin requests for custom prompts by choosing one of five handlers from the action
 * mapping's parameter. The grid, edit, save and delete handlers store a string in the clientJs
 * request attribute, while the add handler fills the form and forwards to customPromptDetails. The
 * add and edit handlers set the form's operation flag, and the save handler reads it to choose
 * between loading an existing prompt and creating a new one. All reads and writes go through the
 * content management service.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.apache.struts.upload.FormFile;
import org.springframework.context.MessageSource;

public class ManageCustomPromptsAction extends AbstractExtAction {
    private static final Log log = LogFactory.getLog(ManageCustomPromptsAction.class);


    //~ Methods ========================================================================================================

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        String param = aContext.getMapping().getParameter();
        if ("ajaxGrid".equals(param)) return fetchCustomPromptGridData(aContext);
        else if ("editCustomPrompt".equals(param)) return editCustomPrompt(aContext);
        else if ("addCustomPrompt".equals(param)) return addCustomPrompt(aContext);
        else if ("saveCustomPrompt".equals(param)) return saveCustomPrompt(aContext);
        else if ("deleteCustomPrompts".equals(param)) return deleteCustomPrompts(aContext);
        else throw new IllegalStateException("don't know how to handle param [" + param + "]");
    }

    private ActionForward fetchCustomPromptGridData(IActionContext aContext) {
        ManageCustomPromptsForm form = (ManageCustomPromptsForm) aContext.getForm();
        // The whole list is stored on the form, which turns it into the grid's JSON.
        List allCustomPrompts = super.getContentManagementService().getCustomPrompts();
        form.setAllCustomPrompts(allCustomPrompts);

        aContext.getRequest().setAttribute("clientJs", form.getPagedJsonPromptList());
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward addCustomPrompt(IActionContext aContext) {
        ManageCustomPromptsForm form = (ManageCustomPromptsForm) aContext.getForm();
        MessageSource localizedStrings = getLocalizedStrings();

        form.setPageTitle(localizedStrings.getMessage(
            "admin.customPrompt.add.title", new Object[0], getUserLocale().getJavaLocale()));
        // Empty strings clear any values left in the form. The null id and the add operation make
        // the save handler build a new CustomPrompt.
        form.setCustomPromptName("");
        form.setCustomPromptDesc("");
        form.setCustomPromptActionPath("");
        form.setCustomPromptId(null);
        form.setOperation("add");
        return aContext.getMapping().findForward("customPromptDetails");
    }

    private ActionForward editCustomPrompt(IActionContext aContext) {
        ManageCustomPromptsForm form = (ManageCustomPromptsForm) aContext.getForm();
        MessageSource localizedStrings = getLocalizedStrings();

        form.setPageTitle(localizedStrings.getMessage(
            "admin.customPrompt.edit.title", new Object[0], getUserLocale().getJavaLocale()));
        // Loads the prompt by the posted id and copies its values into the form before serializing
        // them.
        form.setValuesFromCustomPrompt(super.getContentManagementService().getCustomPrompt(form.getCustomPromptId()));
        form.setOperation("edit");

        aContext.getRequest().setAttribute("clientJs", form.getJsonCustomPrompt());
        return aContext.getMapping().findForward("clientJs");
    }

    /**
     * Handle the save operation for editing and creating custom prompt records.
     */
    private ActionForward saveCustomPrompt(IActionContext aContext) {
        try {
            ManageCustomPromptsForm form = (ManageCustomPromptsForm) aContext.getForm();

            RclLocale locale = getUserLocale();
            IContentManagementService cms = super.getContentManagementService();
            // Edit reloads the stored prompt; any other operation value, including null, creates a
            // new one.
            CustomPrompt customPrompt = ("edit".equals(form.getOperation())) ?
                cms.getCustomPrompt(form.getCustomPromptId()) : new CustomPrompt();
            // Name and description are stored for the user's locale, and the same name is reused
            // as the title below.
            customPrompt.setName(form.getCustomPromptName(), locale);
            customPrompt.setDescription(form.getCustomPromptDesc(), locale);
            // With an XML spec, the action path is fixed and the posted path is ignored. The spec
            // text is replaced only when the upload is non-empty, so an edit without a new file
            // leaves the prompt's spec as it was.
            if (form.isUseXmlSpec()) {
                customPrompt.setActionPath("/secure/actions/xmlGeneratedPrompt.do");
                FormFile xmlSpec = form.getXmlSpec();
                if (xmlSpec.getFileSize() > 0) customPrompt.setPromptSpecXml(getPromptSpec(xmlSpec));
            } else customPrompt.setActionPath(form.getCustomPromptActionPath());
            customPrompt.setTitle(form.getCustomPromptName(), locale);
            // One update call serves both new and existing prompts.
            cms.updateCustomPrompt(customPrompt);

            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            log.error("Error saving custom prompt.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    /**
     * IOUtils.toString without an encoding reads the upload with the platform default charset.
     * IOException is wrapped as unchecked so the save handler's catch handles it, and the stream
     * is closed on both paths.
     */
    private String getPromptSpec(FormFile aFormFile) {
        InputStream stream = null;
        try {
            stream = aFormFile.getInputStream();
            return IOUtils.toString(stream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }

    /**
     * Delete the selected custom prompts.
     */
    private ActionForward deleteCustomPrompts(IActionContext aContext) {
        ManageCustomPromptsForm form = (ManageCustomPromptsForm) aContext.getForm();
        // The ids are logged before the delete is attempted, so the log shows them even when the
        // delete fails.
        log.info("user [" + aContext.getCurrentUser().getLogon() + "] is deleting the following prompts [" +
            Arrays.toString(form.getTargetCustomPromptIds()) + "]");

        // The reply is a hand-built JavaScript object literal. The exception message is passed
        // through escapeJavaScript because it is placed inside single quotes.
        String result = "{success:'true'}";
        try {
            super.getContentManagementService().deleteCustomPrompts(form.getTargetCustomPromptIds());
        }
        catch (Exception e) {
            log.error("Error during custom prompt delete action.", e);
            result = "{success:'false', errorMessage:'" + StringEscapeUtils.escapeJavaScript(e.getMessage()) + "'}";
        }

        aContext.getRequest().setAttribute("clientJs", result);
        return aContext.getMapping().findForward("clientJs");
    }

}
