/*
 * Writes the navigation menu's folder tree as JSON straight into the response and returns null, so
 * no forward follows. A node value of -99 builds the top level: the user's public root folder tree
 * with the private "My Folders" tree added as a child. Any other node loads that single folder by
 * id. IOExceptions are logged and rethrown unchecked.
 */
package com.zennoza.rcl.web;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.results.GetFolderResult;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class NavMenuAction extends AbstractExtAction {

    private static final Log log =
        LogFactory.getLog(NavMenuAction.class);

    @Override
    protected boolean isReadOnlyAction() {
        return true;
    }

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        NavMenuForm form = (NavMenuForm)aContext.getForm();
        IRclUser currentUser = aContext.getCurrentUser();
        aContext.getMapping().getParameter();
        
        try {
            // equals compares the Long values, so any node equal to -99 takes the top-level
            // branch.
            if (form.getNode().equals(new Long(-99))) {
                GetFolderResult publicFoldersResult = super.getContentManagementService().getFolderTreeByPath(currentUser.getRootPublicContentFolderPath(), getUserRclSessionContext());
                form.setRootReportsFolder(publicFoldersResult.getFolder());
                
                // The path is the user's private root path followed by the literal segment "/My
                // Folders". That folder is attached under the public root set just above, so the
                // call order matters.
                GetFolderResult myFoldersResult = super.getContentManagementService().getFolderTreeByPath(currentUser.getRootPrivateContentFolderPath() + "/My Folders", getUserRclSessionContext());
                ContentFolder folder = myFoldersResult.getFolder();
                form.getRootReportsFolder().addChild(folder);
            }
            else {
                // The two false flags are passed to getFolderById as they stand.
                GetFolderResult publicFoldersResult = super.getContentManagementService().getFolderById(form.getNode(),false, false, getUserRclSessionContext());
                form.setRootReportsFolder(publicFoldersResult.getFolder());
                
            }
            
            // The JSON is rendered from whichever root folder the branch above stored on the form.
            aContext.getResponse().getWriter().write(form.getJsonNavMenu());
            return null;
        } catch (IOException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
}
