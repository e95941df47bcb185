/*
 * Holds the state of a content-store selection dialog and turns it into JavaScript for the page.
 * An action fills the form, including a FolderHierarchyNode tree in rootFolder. The page then
 * reads getJsObjectTypes and getJsFolderHierarchy: the first gives an array literal, and the
 * second gives statements that rebuild the folder tree on the client. The parent folder of the
 * current selection is found by parsing the selection as a ContentStorePath. Each string placed
 * between single quotes in the generated script first goes through escapeJavaScript.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.web.framework.AbstractCredentialsAndSettingsForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionMapping;

/**
 * Used to power the Crn dialog page.
  */
public class CrnDialogForm extends AbstractCredentialsAndSettingsForm {
    
    private String startFromPath;
    private String dialogType;
    private boolean isMultiSelect;
    private String [] objectType;
    private String currentSelection;
    /**
     * Being transient, rootFolder is left out of Java serialization of the form, so after
     * deserialization it is null until set again; getJsFolderHierarchy dereferences it without a
     * check.
     */
    private transient FolderHierarchyNode rootFolder;
    private String fetchNodeDetailsAction;
    
    /**
     * Struts calls reset before it fills the form from the request, so a form reused across
     * requests starts without the last request's tree, dialog type, selection mode, object types
     * and selection.
     */
    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
        super.reset(aActionMapping, aHttpServletRequest);
        rootFolder = null;
        dialogType = null ;
        isMultiSelect = false;
        fetchNodeDetailsAction = null;
        objectType = null;
        currentSelection = null;
    }

    public FolderHierarchyNode getRootFolder() {
        return rootFolder;
    }

    public void setRootFolder(FolderHierarchyNode aRootFolder) {
        this.rootFolder = aRootFolder;
    }

    public boolean isMultiSelect() {
        return isMultiSelect;
    }

    public void setMultiSelect(boolean aMultiSelect) {
        this.isMultiSelect = aMultiSelect;
    }

    public String getStartFromPath() {
        return startFromPath;
    }

    public void setStartFromPath(String aStartFromPath) {
        this.startFromPath = aStartFromPath;
    }

    public String getDialogType() {
        return dialogType;
    }

    public void setDialogType(String aDialogType) {
        this.dialogType = aDialogType;
    }

    public String getFetchNodeDetailsAction() {
        return fetchNodeDetailsAction;
    }

    public void setFetchNodeDetailsAction(String aFetchNodeDetailsAction) {
        this.fetchNodeDetailsAction = aFetchNodeDetailsAction;
    }

    public String[] getObjectType() {
        return objectType;
    }

    public void setObjectType(String[] aObjectType) {
        this.objectType = aObjectType;
    }

    public String getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(String aCurrentSelection) {
        this.currentSelection = aCurrentSelection;
    }
    
    /**
     * Returns null when the selection is null or blank, or when its ContentStorePath has no
     * parent; otherwise it returns the string value of that parent path.
     */
    public String getCurrentSelectionParentFolder () {
        
        if (currentSelection == null ||
            "".equals(currentSelection.trim())) {
            return null;
        }
        ContentStorePath parent = new ContentStorePath (currentSelection).getParent();
        if (parent == null) {
            return null;
        }
        return parent.getValue();
    }
    
    /**
     * A null type list means every type, rendered as ['*']. Otherwise each type is escaped and
     * quoted, and the trailing comma is dropped, so {"report","query"} becomes ['report','query'].
     */
    public String getJsObjectTypes () {
        
        if (objectType == null) {
            return "['*']";
        }
        StringBuffer js = new StringBuffer (128);
        js.append ("[");
        for (int i = 0; i < objectType.length; i++) {
            js.append ("'" + StringEscapeUtils.escapeJavaScript(objectType[i]) + "',");
        }
        js.deleteCharAt(js.length()-1);
        js.append ("]");
        return js.toString();
    }
    
    /**
     * First declares the currentSelection and currentSelectionParentFolder variables, each as a
     * quoted string or null. It then appends one statement per tree node in the order that
     * rootFolder.accept visits them.
     */
    public String getJsFolderHierarchy () {
        
        final String parentFolder = getCurrentSelectionParentFolder();
        final StringBuffer js = new StringBuffer (2048);
        js.append ("var parent;\n" +
                   "var id;\n" +
                   "var currentSelection = " + (this.currentSelection != null?
                                                    "'" + StringEscapeUtils.escapeJavaScript( this.currentSelection) + "';" :
                                                    "null;") + "\n" +
                   "var currentSelectionParentFolder = " + (parentFolder != null?
                                                    "'" + StringEscapeUtils.escapeJavaScript( parentFolder) + "';" :
                                                    "null") + "\n");
        // accept visits a node before its children, so the statement that creates a parent on the
        // client always comes before any child lookup in FolderHierarchyNode.allNodesById that
        // needs it.
        rootFolder.accept(new FolderHierarchyNode.Visitor() {
            public void visit(FolderHierarchyNode aNode) {
                    if (aNode.getParent() != null) {
                        js.append ("parent = FolderHierarchyNode.allNodesById['" + StringEscapeUtils.escapeJavaScript(aNode.getParent().getId()) + "'];\n" +
                                   "parent.addChild ('" + StringEscapeUtils.escapeJavaScript(aNode.getId()) + "','" + StringEscapeUtils.escapeJavaScript (aNode.getName()) + "');\n");
                    } else {
                        // Only a node without a parent reaches this branch; when the walk starts
                        // at rootFolder, that node is rootFolder itself, whose id and name are
                        // written out.
                        js.append ("var rootFolder = new FolderHierarchyNode (null, '" + StringEscapeUtils.escapeJavaScript (CrnDialogForm.this.rootFolder.getId()) + "','" + StringEscapeUtils.escapeJavaScript(CrnDialogForm.this.rootFolder.getName()) + "');\n");
                    }
                }
            });
        return js.toString();
    }
}
