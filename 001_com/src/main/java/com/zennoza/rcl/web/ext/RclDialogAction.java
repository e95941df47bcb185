/*
 * Loads one level of the folder tree shown in a dialog. The node id "root" yields the user's
 * public root folder and My Folders folder. Any other node id is taken as a folder path, and its
 * child folders are returned. The list goes onto the form, which renders it as JSON using each
 * folder's path as the id. That JSON is placed in the "clientJs" request attribute and forwarded
 * to the "clientJs" mapping.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Struts Action class for loading a level of the RCL folder tree shown in a
 * dialog: the public and private root folders for the "root" node, otherwise
 * the child folders of the selected folder.
 * 
 */
public class RclDialogAction extends AbstractExtAction
{
	private static final Log log = LogFactory.getLog(RclDialogAction.class);

	/**
	 * @see com.zennoza.rcl.web.framework.AbstractExtAction#isReadOnlyAction()
	 */
	protected boolean isReadOnlyAction()
	{
		return true;
	}

	/**
	 * @see com.zennoza.rcl.web.framework.AbstractExtAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
	 */
	public ActionForward executeAction(IActionContext aContext)
	{
		RclDialogForm form = (RclDialogForm)aContext.getForm();
		IRclUser user = aContext.getCurrentUser();
		form.setUser(user.getLogon());
		String nodeId = form.getNode();
		List<ContentFolder> folderList = new ArrayList<ContentFolder>();
		if ( "root".equals(nodeId))
		{
			String publicFolderPath = user.getRootPublicContentFolderPath();
			String privateFolderPath = user.getMyFoldersPath();
			ContentFolder publicFolder = super.getContentManagementService().getFolderByPath(publicFolderPath, true, false, getUserRclSessionContext()).getFolder();
			ContentFolder myFolders = super.getContentManagementService().getFolderByPath(privateFolderPath, true, false, getUserRclSessionContext()).getFolder();

			folderList.add(publicFolder);
			folderList.add(myFolders);
		}
		else
		{
			// Node ids sent back by the client are folder paths, because each JSON entry uses the
			// folder's path as its id.
			ContentFolder selectedFolder = super.getContentManagementService().getFolderByPath(nodeId, true, false, getUserRclSessionContext()).getFolder();

			folderList.addAll(selectedFolder.getChildFolders());
		}
		
		form.setFolderList(folderList);
		aContext.getRequest().setAttribute("clientJs", form.getJsonFolderList());
		return aContext.getMapping().findForward("clientJs");
	}

	/**
	 * Returns the full path cut just after the segment that follows the partial path. For example,
	 * full "/a/b/c" and partial "/a" give element "b", and the result is "/a/" + "b" = "/a/b".
	 */
	private String getNextPathChunk(String aFullPath, String aPartialPath)
	{
		String pathElement = StringUtils.substringAfter(aFullPath, aPartialPath + "/");
		pathElement = StringUtils.substringBefore(pathElement, "/");
		
		return StringUtils.substringBefore(aFullPath, pathElement) + pathElement;
	}
}
