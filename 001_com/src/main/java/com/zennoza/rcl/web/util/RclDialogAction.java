package com.zennoza.rcl.web.util;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.DefaultContentNodeVisitor;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * Builds a folder hierarchy tree representing the resources in the content 
 * manager that the current user has permission to see.
 */
public class RclDialogAction extends AbstractRclAction {
	private final static Log log = LogFactory.getLog (RclDialogAction.class);

	/**
	 * Builds the folder tree into the form and picks the dialog view from the form's dialog type.
	 * Every failure is logged and rethrown as a RuntimeException.
	 */
	@Override
	public ActionForward executeAction (final IActionContext aContext) {
		try {
			RclDialogForm form = (RclDialogForm) aContext.getForm ();
			
			IRclUser user = aContext.getCurrentUser ();
			form.setUser (user.getLogon ());
			
			// get the public and my content folder from the CM
			final String publicFolderPath = user.getRootPublicContentFolderPath ();
			final String privateFolderPath = user.getMyFoldersPath ();
			
			ContentFolder publicFolder = this.getContentManagementService ().getFolderTreeByPath (
					publicFolderPath, getUserRclSessionContext ()
				).getFolder ();
			
			ContentFolder myFolders = this.getContentManagementService ().getFolderTreeByPath (
					privateFolderPath, getUserRclSessionContext ()
				).getFolder ();

			// now, build a tree of lightweight folder (parent) hierarchy objects
			// for each of the content nodes
			final List parentFolders = new ArrayList ();

			// The visitor only receives folders. Each root is skipped because its node is created
			// by hand below with a fixed display name.
			publicFolder.acceptVisible (new DefaultContentNodeVisitor (new Class[] {ContentFolder.class}) {
				public void visit (ContentFolder aFolder, RclLocale aRclLocale) {
					if (!publicFolderPath.equals (aFolder.getPath ())) {
						// we skip the public root folder node
						parentFolders.add (aFolder);
					}
				}
			}, this.getUserLocale ());
					
			myFolders.acceptVisible (new DefaultContentNodeVisitor (new Class[] {ContentFolder.class}) {
				public void visit (ContentFolder aFolder, RclLocale aRclLocale) {
					if (!privateFolderPath.equals (aFolder.getPath ())) {
						// we skip the private root folder node
						parentFolders.add (aFolder);
					}
				}
			}, this.getUserLocale ());
					
			// and then sort all folders (all tree levels) by path
			Collections.sort (parentFolders, AbstractContentNode.ByPathComparator);
					
			// now create the root node of the profile folder hierarchy tree
			// to be used to build the tree (populate it)
			
			FolderHierarchyNode root = new FolderHierarchyNode (null, "root", "");
			FolderHierarchyNode publicRoot = root.createChild ("Reports", publicFolderPath);
			FolderHierarchyNode privateRoot = null;
			
			// With the mapping parameter "public" no My Folders node is made and privateRoot stays
			// null. The same test below keeps that null out of the map.
			if (!"public".equals(aContext.getMapping ().getParameter ())) {
				privateRoot = root.createChild ("My Folders", privateFolderPath);
			}

			// and then build a map that contais nodes indexed by their repository path
			Map nodesByRepositoryPath = new HashMap (); {
				// Keys are node ids, but the loop below looks parents up by repository path, so a
				// node's id must be the path it was created with.
				nodesByRepositoryPath.put (root.getId (), root);
				nodesByRepositoryPath.put (publicRoot.getId (), publicRoot);
				if (!"public".equals(aContext.getMapping ().getParameter ())) {
					nodesByRepositoryPath.put (privateRoot.getId (), privateRoot);
				}
			}
			
			// now go through all parent folder nodes and build the folder 
			// hierarchy tree

			for (int i=0; i<parentFolders.size (); i++) {
				// A parent is found only if it is a root or was registered earlier in this loop,
				// so parents must come before their children in the sorted list. A folder whose
				// parent is missing is skipped.
				IContentNode eachContentNode = (IContentNode) parentFolders.get (i);
				FolderHierarchyNode parentNode =
					(FolderHierarchyNode) nodesByRepositoryPath.get (
							eachContentNode.getParentFolder ().getPath ()
					);
				
				// Some folders can be without a name - in that case, we don't 
				// insert them in our folder hierarchy tree
				if (parentNode != null && eachContentNode.getName (this.getUserLocale ()) != null) {
					try {
						// create it as a sub-node of the parentNode
						FolderHierarchyNode newNode = parentNode.createChild (
								eachContentNode.getName (this.getUserLocale ()), 
								eachContentNode.getPath ()
						);

						// and finally register it's path
						nodesByRepositoryPath.put (eachContentNode.getPath (), newNode);											
					}
					catch (Exception e) {
						log.error ("exception occurred [" + e.getMessage () + "]", e);
						throw new RuntimeException (e);
					}
				}
			}			
			
			// keep the root node in the form
			form.setRootFolder (root);
			
			// based on the dialog type, we forward the request to 
			// different dialog UIs
			
			if ("folderChooser".equals (form.getDialogType ())) {
				// for such types of dialogs, all objects are folders, so 
				// show the necessary UI; the action fetching the folder
				// details does nothing (we don't show any details when it 
				// is just a folder chooser)
				form.setFetchNodeDetailsAction ("/secure/blank.html");
				// Any other dialog type, null included, reaches the IllegalStateException, and the
				// form keeps the tree already built.
				return aContext.getMapping ().findForward ("folderChooserDialog");
			} else if ("folderWithInputChooser".equals (form.getDialogType ())) {
				// we are browsing within a folder hierarchy to find a folder,
				// but also for entering details for the object
				form.setFetchNodeDetailsAction ("/secure/actions/blank.do");
				// Read straight from the request rather than bound to the form, and only for this
				// dialog type.
				form.setSaveAsNewProfileName(aContext.getRequest().getParameter("saveAsNewProfileName"));
				return aContext.getMapping ().findForward ("folderChooserDialogWithInput");
			} else {
				// we don't support any other types of dialogs, show
				// error!
				throw new IllegalStateException (
						"FolderHierarchySelectionAction doesn't support dialog type of [" 
						+ form.getDialogType ()
						+ "]"
				);
			}
		} catch (Exception e) {
			log.error ("exception occurred [" + e.getMessage () + "]", e);
			throw new RuntimeException (e);
		}
	}
}
