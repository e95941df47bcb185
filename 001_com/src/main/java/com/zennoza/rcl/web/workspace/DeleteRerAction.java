/*
 * Marks the request ids taken from the form as deleted through the report service. It then answers
 * with client JavaScript that shows a localized confirmation and reloads the page.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class DeleteRerAction extends AbstractRclAction {

	@Override
	public ActionForward executeAction(IActionContext aContext){
		DeleteRerForm form = (DeleteRerForm) aContext.getForm();
    	
    	getReportService().markRequestsAsDeleted(form.getRerIds());
    	MessageSource source = getLocalizedStrings();

    	// The message is escaped to sit inside the single-quoted argument. The page refresh is
    	// scheduled 2000 ms later, so the message is displayed before the reload.
    	StringBuffer clientJs = new StringBuffer("uiController.setServerInfoMessage('<p>" +
                StringEscapeUtils.escapeJavaScript(source.getMessage("reportOutputs.deleted",new Object[]{},
        			getUserLocale().getJavaLocale())) + "</p>');" +
        			"setTimeout('uiController.refreshPage();', 2000);");
		aContext.getRequest().setAttribute("clientJs",clientJs.toString());
		return aContext.getMapping().findForward("deleted");
	}
}
