/*
 * Validates a name the client is about to save and replies with a small script rather than a page.
 * The mapping parameter picks the check. "node" asks the content management service whether the
 * name is already used. "fragment" asks the fragment service and also requires an injector name
 * and XML. Either path stores the script as the clientJs request attribute and forwards to
 * "executed". The script defines nameExists and errMsg, and nameExists is true for any failed
 * check, not only for a duplicate name.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IFragmentService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class CheckNameExistsAction extends AbstractRclAction
{

    public CheckNameExistsAction()
    {
    }

    public ActionForward executeAction(IActionContext aContext)
    {
        String mappingParam = aContext.getMapping().getParameter();
        if("node".equals(mappingParam))
            return checkNodeName(aContext);
        if("fragment".equals(mappingParam))
            return checkFragmentName(aContext);
        else
            throw new IllegalStateException("don't know how to handle param [" + mappingParam + "]");
    }

    private ActionForward checkFragmentName(IActionContext actionContext)
    {
        String errorString = null;
        IFragmentService fs = super.getFragmentService();
        CheckNameExistsForm nameForm = (CheckNameExistsForm)actionContext.getForm();
        long id = nameForm.getNodeId();
        String newFragmentName = nameForm.getNewNodeName();
        String injectorName = nameForm.getFragmentInjectorName();
        String fragmentXml = nameForm.getFragmentXml();
        // Checks run in order and the first failure wins: for a blank name and a missing injector,
        // only the empty-name message is returned. isWhitespace is also true for the empty string,
        // so isEmpty adds only the null case.
        if(StringUtils.isEmpty(newFragmentName) || StringUtils.isWhitespace(newFragmentName))
            errorString = buildErrorString("admin.contentNode.emptyName", getUserLocale());
        else
        if(fs.isFragmentNameUsed(newFragmentName, id))
            errorString = buildFragmentErrorString(newFragmentName, "admin.fragment.nameAlreadyExists", getUserLocale());
        else
        if(StringUtils.isEmpty(injectorName))
            errorString = buildErrorString("admin.fragment.validate.emptyInjector", getUserLocale());
        else
        if(StringUtils.isEmpty(fragmentXml) || StringUtils.isWhitespace(fragmentXml))
            errorString = buildErrorString("admin.fragment.validate.emptyXml", getUserLocale());
        else
            errorString = buildSuccessString();
        actionContext.getRequest().setAttribute("clientJs", errorString);
        return actionContext.getMapping().findForward("executed");
    }

    private ActionForward checkNodeName(IActionContext actionContext)
    {
        String errorString = null;
        IContentManagementService cms = super.getContentManagementService();
        CheckNameExistsForm nameForm = (CheckNameExistsForm)actionContext.getForm();
        long id = nameForm.getNodeId();
        String newNodeName = nameForm.getNewNodeName();
        if(StringUtils.isEmpty(newNodeName) || StringUtils.isWhitespace(newNodeName))
            errorString = buildErrorString("admin.contentNode.emptyName", getUserLocale());
        else
        if(cms.isContentNodeNameUsed(nameForm.getFolderId(), newNodeName, id))
            errorString = buildNodeErrorString(newNodeName, getUserLocale());
        else
            errorString = buildSuccessString();
        actionContext.getRequest().setAttribute("clientJs", errorString);
        return actionContext.getMapping().findForward("executed");
    }

    /**
     * Sets nameExists to false and errMsg to an empty string for the client script.
     */
    private String buildSuccessString()
    {
        StringBuffer s = new StringBuffer();
        s.append("var nameExists = false;\n");
        s.append("var errMsg = ''");
        return s.toString();
    }

    /**
     * Receives the submitted node name and substitutes it as the single argument of the
     * "admin.contentNode.nameAlreadyExists" message; escaping lets the text sit inside the
     * single-quoted errMsg literal.
     */
    private String buildNodeErrorString(String aFullPath, RclLocale aRclLocale)
    {
        MessageSource source = getLocalizedStrings();
        StringBuffer s = new StringBuffer();
        s.append("var nameExists = true\n");
        s.append("var errMsg = '");
        s.append(StringEscapeUtils.escapeJavaScript(source.getMessage("admin.contentNode.nameAlreadyExists", new Object[] {
            aFullPath
        }, aRclLocale.getJavaLocale())));
        s.append("'");
        return s.toString();
    }

    /**
     * Same script shape as the node variant, but the caller supplies the message key and the
     * fragment name is its one argument.
     */
    private String buildFragmentErrorString(String aFragmentName, String aFragmentErrorKey, RclLocale aRclLocale)
    {
        MessageSource source = getLocalizedStrings();
        StringBuffer s = new StringBuffer();
        s.append("var nameExists = true\n");
        s.append("var errMsg = '");
        s.append(StringEscapeUtils.escapeJavaScript(source.getMessage(aFragmentErrorKey, new Object[] {
            aFragmentName
        }, aRclLocale.getJavaLocale())));
        s.append("'");
        return s.toString();
    }

    /**
     * For messages with no arguments; both checks use it for their blank-field cases.
     */
    private String buildErrorString(String aFragmentErrorKey, RclLocale aRclLocale)
    {
        MessageSource source = getLocalizedStrings();
        StringBuffer s = new StringBuffer();
        s.append("var nameExists = true\n");
        s.append("var errMsg = '");
        s.append(StringEscapeUtils.escapeJavaScript(source.getMessage(aFragmentErrorKey, new Object[0], aRclLocale.getJavaLocale())));
        s.append("'");
        return s.toString();
    }
}
