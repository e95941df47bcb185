/*
 * Builds a tree of named, identified folders with links back to their parents, and walks it with a
 * Visitor. Children made through createChild get their parent link set, and accept applies a
 * visitor depth-first, parent before children.
 */
package com.zennoza.rcl.web.util;

import java.util.ArrayList;
import java.util.List;

public class FolderHierarchyNode {
    
    public interface Visitor {
        public void visit(FolderHierarchyNode aNode);
    }

    private FolderHierarchyNode parent;
    /**
     * Stays null until the first createChild, so getChildren returns null for a leaf rather than
     * an empty list.
     */
    private List children = null;
    private String name;
    private String id;

    public FolderHierarchyNode(FolderHierarchyNode aParent, String aName, String aId) {
        this.parent = aParent;
        this.name = aName;
        this.id = aId;
    }
    
    public String getId() {
        return this.id;
    }
    
    public void setId (String aId) {
        this.id = aId;
    }
    
    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public FolderHierarchyNode getParent() {
        return parent;
    }

    public void setParent(FolderHierarchyNode aParent) {
        this.parent = aParent;
    }

    public List getChildren() {
        return children;
    }

    /**
     * Creates the list on first use. Names and ids are not checked, so a repeated call adds a
     * second node with the same values.
     */
    public FolderHierarchyNode createChild(String aName, String anId) {
        if (this.children == null) {
            this.children = new ArrayList();
        }
        FolderHierarchyNode newNode = new FolderHierarchyNode(this,aName,anId);
        this.children.add(newNode);
        return newNode;
    }
    
    /**
     * Pre-order walk: a root with children A (which has child A1) and B is visited as root, A, A1,
     * B; the recursion goes as deep as the tree.
     */
    public void accept (Visitor aVisitor) {
        aVisitor.visit(this);
        if (this.children != null) {
            for (int i = 0; i < this.children.size(); i++) {
                ((FolderHierarchyNode) this.children.get(i)).accept (aVisitor);
            }
        }
    }
}
