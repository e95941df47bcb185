/*
 * Forwards to the "displayMessage" view. It only warns when neither the "rclMessage" nor the
 * "adfMessage" request parameter is present.
 */
package com.zennoza.rcl.web;

import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class DisplayMessageAction extends AbstractRclAction {

    private static final Log log =
        LogFactory.getLog(DisplayMessageAction.class);
    
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        
        // The check only logs. The forward below is taken whether or not a message was supplied.
        if (aContext.getRequest().getParameter("rclMessage") == null && aContext.getRequest().getParameter("adfMessage") == null)
            log.warn("this action expects rclMessage or adfMessage to be supplied as a request parameter");
        
       
       
       return aContext.getMapping().findForward("displayMessage");
    }
    
    
    
    
  
    
   
}
