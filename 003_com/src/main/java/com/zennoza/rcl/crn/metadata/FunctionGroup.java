/*
 * Inner node of the function tree that owns an ordered list of child groups and functions. accept
 * visits the group and then each child in order, giving a depth-first walk with no cancel check,
 * and addChild links each child back to this group.
 */
package com.zennoza.rcl.crn.metadata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class FunctionGroup
extends AbstractFunctionMetaDataNode {
    private static final long serialVersionUID = 1L;
    
    private List children = new ArrayList();

    public FunctionGroup(String aName) {
        super(aName);
    }

    public void accept(IFunctionMetaDataVisitor aVisitor) {
        aVisitor.visit(this);

        Iterator itor = children.iterator();

        while (itor.hasNext()) {
            ((IFunctionMetaDataNode) itor.next()).accept(aVisitor);
        }
    }

    /**
     * The child must extend AbstractFunctionMetaDataNode, or the cast throws ClassCastException.
     */
    public void addChild(IFunctionMetaDataNode aChild) {
        children.add(aChild);
        ((AbstractFunctionMetaDataNode) aChild).setParent(this);
    }

    public boolean isFunctionGroup() {
        return true;
    }

    /**
     * Returns the first child whose name equals the argument, or null when none matches; a null
     * argument throws inside the predicate.
     */
    public IFunctionMetaDataNode getChildByName(String aSimpleName) {
        return (IFunctionMetaDataNode) CollectionUtils.find(children,
                new AbstractFunctionMetaDataNode.ByNamePredicate(aSimpleName));
    }


    public List getChildren() {
        return children;
    }

    /**
     * Compares only the child lists, in order, so the group's own name is ignored.
     */
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || getClass() != anObject.getClass()) return false;

        FunctionGroup that = (FunctionGroup) anObject;

        if (children != null ? !children.equals(that.children) : that.children != null) return false;

        return true;
    }

    public int hashCode() {
        return (children != null ? children.hashCode() : 0);
    }
}
