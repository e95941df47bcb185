/*
 * Holds the state of the folder chooser dialog: RclDialogAction fills in the user, the folder tree
 * and the details action, and the page reads the rest. The getters for currentSelection,
 * objectType and rootFolder also turn that state into JavaScript source for the page.
 * getJsFolderHierarchy walks rootFolder, so rootFolder must be set before the page calls it.
 * rootFolder is transient, so the tree is not kept when the form is serialized.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionMapping;

/**
 * Holds variables related to the client side folder hierarchy selection UI.
 */
public class RclDialogForm extends AbstractRclForm {
	private String startFromPath;
	private String dialogType;
	private boolean isMultiSelect;
	private String[] objectType;
	private String currentSelection;
	
	/**
	 * Read/write because we need it for the initial population of the UI, but not
	 * serializable, because it's not practical to serialize the entire folder 
	 * hierarchy tree.
	 */
	private transient FolderHierarchyNode rootFolder;
	
	private String fetchNodeDetailsAction;
	
	private String user;
	
	private String saveAsNewProfileName;

	/**
	 * Clears the per-request dialog fields; startFromPath and user are not touched here, so they
	 * keep their last values.
	 */
	@Override
	public void reset (ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
		super.reset (aActionMapping, aHttpServletRequest);
		rootFolder = null;
		dialogType = null;
		isMultiSelect = false;
		fetchNodeDetailsAction = null;
		objectType = null;
		currentSelection = null;
		saveAsNewProfileName = null;
	}

	public String getSaveAsNewProfileName() {
		return saveAsNewProfileName;
	}

	public void setSaveAsNewProfileName(String aSaveAsNewProfileName) {
		saveAsNewProfileName = aSaveAsNewProfileName;
	}

	public FolderHierarchyNode getRootFolder () {
		return rootFolder;
	}
	public void setRootFolder (FolderHierarchyNode aRootFolder) {
		this.rootFolder = aRootFolder;
	}

	public boolean isMultiSelect () {
		return isMultiSelect;
	}
	public void setMultiSelect (boolean aIsMultiSelect) {
		this.isMultiSelect = aIsMultiSelect;
	}

	public String getStartFromPath () {
		return startFromPath;
	}
	public void setStartFromPath (String aStartFromPath) {
		this.startFromPath = aStartFromPath;
	}

	public String getDialogType () {
		return dialogType;
	}
	public void setDialogType (String aDialogType) {
		this.dialogType = aDialogType;
	}

	public String getFetchNodeDetailsAction () {
		return fetchNodeDetailsAction;
	}
	public void setFetchNodeDetailsAction (String aFetchNodeDetailsAction) {
		this.fetchNodeDetailsAction = aFetchNodeDetailsAction;
	}
	
	public String[] getObjectType () {
		return objectType;
	}
	public void setObjectType (String[] aObjectType) {
		this.objectType = aObjectType;
	}

	public String getCurrentSelection () {
		return currentSelection;
	}
	public void setCurrentSelection (String aCurrentSelection) {
		this.currentSelection = aCurrentSelection;
	}

	
	public String getUser() {
		return user;
	}

	public void setUser(String aUser) {
		user = aUser;
	}

	
	/**
	 * Derives the parent path through ContentStorePath. Returns null when there is no selection,
	 * when it is only whitespace, or when ContentStorePath finds no parent.
	 */
	public String getCurrentSelectionParentFolder () {
		if ((this.currentSelection == null) || ("".equals (currentSelection.trim ()))) {
			return null;
		} else {
			ContentStorePath parent = new ContentStorePath (currentSelection).getParent ();
			if (parent == null) {
				return null;
			} else {
				return parent.getValue ();
			}
		}
	}
	
	public boolean isUseOnlyPublicFolders () {
		return RclEnvironment.isCmsUseOnlyPublicFolders ();
	}
	
	/**
	 * Builds a JavaScript array literal of quoted, escaped type names. For example, {"report",
	 * "folder"} gives "['report','folder']", and a null objectType gives "['*']", which stands for
	 * every type.
	 */
	public String getJsObjectTypes () {
		if (this.objectType == null) {
			return "['*']";
		} else {
			StringBuffer js = new StringBuffer (128);
			js.append ("[");
			for (int i=0; i<objectType.length; i++) {
				js.append ("'" + StringEscapeUtils.escapeJavaScript (objectType [i]) + "',");
			}
			// Each element is followed by a comma, so the last one is removed before the array is
			// closed.
			js.deleteCharAt (js.length () - 1);
			js.append ("]");
			return js.toString ();
		}
	}
	
	/**
	 * Emits JavaScript that declares the current selection and its parent folder, then rebuilds
	 * the tree in the browser. The statement for each child looks up its parent by id in
	 * FolderHierarchyNode.allNodesById, so the parent's statement must be emitted first. The order
	 * in which accept visits the nodes is what provides this.
	 */
	public String getJsFolderHierarchy () {
		final String parentFolder = getCurrentSelectionParentFolder ();
		final StringBuffer js = new StringBuffer (2048);
		js.append ("var parent;\n" + "var id;\n" +
			"var currentSelection = " + 
				(currentSelection != null ? 
					"'" + StringEscapeUtils.escapeJavaScript (currentSelection) + "';" : 
					"null;") + "\n" +
			"var currentSelectionParentFolder = " + 
				(parentFolder != null ? 
					"'" + StringEscapeUtils.escapeJavaScript (parentFolder) + "';" : 
					"null") + "\n"
		);
		rootFolder.accept (new FolderHierarchyNode.Visitor () {
			@Override
			public void visit (FolderHierarchyNode aNode) {
				// Only the root has no parent. It is created as the tree's own node and is marked
				// not selectable.
				if (aNode.getParent () != null) {
					// any node other than the root folder node
					js.append ("parent = FolderHierarchyNode.allNodesById['" + 
							StringEscapeUtils.escapeJavaScript (aNode.getParent ().getId ()) + 
							"'];\n" +
						"var child = parent.addChild ('" + 
							StringEscapeUtils.escapeJavaScript (aNode.getId ()) + "','" + 
							StringEscapeUtils.escapeJavaScript (aNode.getName ()) + 
							"');\n"
					);
				} else {
					js.append (
						"var rootFolder = new FolderHierarchyNode (null, '" + 
							StringEscapeUtils.escapeJavaScript (rootFolder.getId ()) + "','" + 
							StringEscapeUtils.escapeJavaScript (rootFolder.getName ()) + 
						"');\n" +
						"rootFolder.selectable = false;\n"
					);
				}
			}
		});
		return js.toString ();
	}	
}
