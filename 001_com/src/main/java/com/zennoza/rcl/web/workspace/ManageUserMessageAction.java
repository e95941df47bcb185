/*
 * Dispatches user message commands by Struts mapping parameter: "view" forwards to the display
 * view, "minimize" marks one message minimized and saves it, "delete" removes it, and any other
 * value throws IllegalStateException. Both minimize and delete read the id from the messageId
 * request parameter and do nothing when the message service returns null for it. They return null,
 * so no view is forwarded.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.announcement.AbstractUserMessage;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Action used to manage (view, minimize, delete) user messages.
 */
public class ManageUserMessageAction extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(ManageUserMessageAction.class);
    
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        // dispatch based on parameter
        String param = aContext.getMapping().getParameter();
        if ("view".equals(param)) {
            return aContext.getMapping().findForward("display");
        }else if ( "minimize".equals(param)) {
            return this.minimizeMessages(aContext);       
        }else if ( "delete".equals(param)) {
            return this.deleteMessages(aContext);       
        } else {
            throw new IllegalStateException("don't know how to handle param [" + param + "]");
        }
    }

    private ActionForward minimizeMessages(IActionContext aContext) {
        HttpServletRequest request = aContext.getRequest();
        // Long.valueOf throws NumberFormatException when messageId is absent or not numeric, so
        // the request must carry a numeric id.
        Long messageId = Long.valueOf(request.getParameter("messageId"));
        AbstractUserMessage msg = super.getMessageService().getUserMessage(messageId);
        if (msg != null){
            // The minimize flag only takes effect once updateMessage saves the changed message.
            msg.setMinimize(true);
            super.getMessageService().updateMessage(msg);
        }
        return null;
    }
    
    private ActionForward deleteMessages(IActionContext aContext) {
        HttpServletRequest request = aContext.getRequest();
        Long messageId = Long.valueOf(request.getParameter("messageId"));
        AbstractUserMessage msg = super.getMessageService().getUserMessage(messageId);
        if (msg != null){
            // Deletion is done by id, and only after the lookup confirms the message exists.
            super.getMessageService().deleteMessage(messageId);
        }
        return null;
    }
}
