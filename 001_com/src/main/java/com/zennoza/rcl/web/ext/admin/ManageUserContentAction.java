/*
 * Returns the report profiles of one user, or of every user, as paged JSON for the admin content
 * grid. When the mapping parameter is "ext.fetchContent", the action loads the users from the user
 * service, collects each one's profiles by logon into the form, and writes the form's paged output
 * to "clientJs". Any other parameter forwards to "display".
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.service.results.UserResult;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ManageUserContentAction extends AbstractExtAction {

    private static final Log log = LogFactory.getLog(ManageReportsAction.class);

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        String param = aContext.getMapping().getParameter();
        if ( "ext.fetchContent".equals(param) ) {                    
            return fetchUserContent(aContext);
        }        
        return aContext.getMapping().findForward("display");
    }

    private ActionForward fetchUserContent(IActionContext aContext) {
        ManageUserContentForm form = (ManageUserContentForm)aContext.getForm();
        IContentManagementService cms = getContentManagementService();
        IUserService userService = getUserService();
        List<IRclUser> users = new ArrayList<IRclUser>();
        // A null id or the value -2 means no single user was picked, so every user's content is
        // gathered. Any other id must resolve to a user.
        if (form.getId() != null && form.getId().longValue() != -2L) {  // must be looking for the content of only one user
            UserResult userResult = userService.getUser(form.getId());
            if (userResult.succeeded()) {
                users.add(userResult.getUser());
            }
            else {
                // Unlike the system-jobs action, an unknown id is not turned into a client error
                // message; the exception leaves the action.
                throw new RuntimeException("Unknown user ID = " + Long.toString(form.getId().longValue()));
            }
        } else { // no specific user requested, collect the content of all users
            users.addAll(userService.getAllUsers());
        }
        List content = new ArrayList();
        // Profiles are appended user by user, so the list is grouped by user before the form pages
        // it.
        for (IRclUser aUser : users) {
            content.addAll(cms.getReportProfilesByUser(aUser.getLogon()));
        }
        form.setAllUserContent( content );
        aContext.getRequest().setAttribute("clientJs", form.getPagedUserContent());
        return aContext.getMapping().findForward("clientJs");
    }
}
