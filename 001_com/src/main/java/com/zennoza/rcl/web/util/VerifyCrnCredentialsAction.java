package com.zennoza.rcl.web.util;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.struts.action.ActionForward;

/*
  Accept CRN settings and credentials and verify them.
  Returns client JS setting validationResult to true if they are valid, false otherwise.
*/
public class VerifyCrnCredentialsAction extends AbstractRclAction
{
    @Override
    public ActionForward executeAction(IActionContext aContext)
    {
        VerifyCrnCredentialsForm form = (VerifyCrnCredentialsForm)aContext.getForm();
        
        // Only a successful login counts as valid. The attribute value is JavaScript that the
        // client evaluates.
        if (CrnFacade.isValidConnectionInfo(form.getCrnSettingsAndCredentials()).isLoginSucceeded())
        {
            aContext.getRequest().setAttribute("clientJs", "validationResult = true;");
        }
        else
        {
            aContext.getRequest().setAttribute("clientJs", "validationResult = false;");
        }
        
        // Both outcomes use the same "clientJs" forward, and only the attribute value differs.
        return aContext.getMapping().findForward("clientJs");
    }
}
