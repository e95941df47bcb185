/*
 * Serves the user administration requests and picks the work from the action mapping's parameter.
 * One path deletes the users named in the form; the other loads every user and renders them. Both
 * write their reply into the request attribute clientJs and forward to the mapping's clientJs
 * forward.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ManageUsersAction extends AbstractExtAction{

  private static final Log log = LogFactory.getLog(ManageUsersAction.class);

  public ManageUsersAction() {
    super();
  }

  @Override public ActionForward executeAction(IActionContext aContext){

    String param = aContext.getMapping().getParameter();

    if("ext.delete".equals(param)){
      return deleteUsers(aContext); 
    }else if("ext.fetchUsers".equals(param)){
      return fetchUsers(aContext);
    }else{
      // Any parameter other than the two known ones is a mapping error and fails the request.
      throw new IllegalStateException("don't know how to handle param ["+param+"]");
    }
  }

  private ActionForward deleteUsers(IActionContext aContext){
    ManageUsersForm form = (ManageUsersForm)aContext.getForm();
    // The ids come straight from the form's userId array.
    super.getUserService().deleteUsers(form.getUserId());
    aContext.getRequest().setAttribute("clientJs", "success");
    return aContext.getMapping().findForward("clientJs");
  }

  private ActionForward fetchUsers(IActionContext aContext){
    List users = super.getUserService().getAllUsers();
    ManageUsersForm form = (ManageUsersForm)aContext.getForm();
    form.setAllUsers(users); 
    // A positive limit means the client is paging, so one sorted page is returned as JSON.
    // Otherwise the whole list goes out, unsorted, as the JavaScript literal.
    if(form.getLimit() > 0){
      aContext.getRequest().setAttribute("clientJs", form.getPagedUserList());
    }else{
      aContext.getRequest().setAttribute("clientJs", form.getClientJs());
    }
    return aContext.getMapping().findForward("clientJs");
  }

}
