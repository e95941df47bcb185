package com.zennoza.rcl.web.app.struts;

import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * This is the 'catch-all' action and the default entry point to the application.  It forwards to the
 * initial display action that the customer environment supplies for the current user.
 */
public class EnterApplicationAction extends AbstractRclAction {
    



    //
    // class log
    //
    private final static Log log = LogFactory.getLog(EnterApplicationAction.class);
    

    
    
    //
    // public methods
    //

    
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        IRclCustomerEnvironment env = (IRclCustomerEnvironment)getBean("rclCustomerEnvironment");
        String initialAction = env.getInitialDisplayAction(aContext.getCurrentUser());
        log.debug("initial action for user is [" + initialAction + "]");
        
        return new ActionForward(initialAction);
    }
    
    
  
}
