/*
 * Cancels the report execution requests whose ids CancelRerForm carries. It then passes the
 * "cancelled" view, through the clientJs request attribute, a script that shows a localized
 * confirmation via uiController.setServerInfoMessage.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class CancelRerAction extends AbstractRclAction
{

    public CancelRerAction()
    {
    }

    public ActionForward executeAction(IActionContext aContext)
    {
        CancelRerForm form = (CancelRerForm) aContext.getForm();
        super.getReportService().cancelReportExecutionRequests(form.getRerIds());
        MessageSource source = getLocalizedStrings();
        // The message is escaped for JavaScript before it goes inside the single-quoted paragraph
        // markup.
        StringBuffer clientJs = new StringBuffer((new StringBuilder("uiController.setServerInfoMessage('<p>")).append(StringEscapeUtils.escapeJavaScript(source.getMessage("reportOutputs.canceled", new Object[0], getUserLocale().getJavaLocale()))).append("</p>');").toString());
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());
        return aContext.getMapping().findForward("cancelled");
    }
}
