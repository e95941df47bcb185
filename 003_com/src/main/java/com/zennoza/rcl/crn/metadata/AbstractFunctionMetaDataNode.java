/*
 * Base for nodes of a function tree built from FunctionGroup and Function: it holds the name, a
 * traversal order and the parent group, and supplies a name-matching predicate used for child
 * lookup.
 */
package com.zennoza.rcl.crn.metadata;

import java.io.Serializable;

import org.apache.commons.collections.Predicate;

abstract class AbstractFunctionMetaDataNode
implements Serializable, IFunctionMetaDataNode {
    private String name;
    /**
     * Stays -1 until setTraversalOrder is called.
     */
    private int traversalOrder = -1;
    private FunctionGroup parent;

    protected AbstractFunctionMetaDataNode(String aName) {
        name = aName;
        parent = null;
    }

    public String getName() {
        return name;
    }

    public boolean isFunctionGroup() {
        return false;
    }

    public boolean isFunction() {
        return false;
    }

    public int getTraversalOrder() {
        return traversalOrder;
    }

    public void setTraversalOrder(int aTraversalOrder){
        traversalOrder = aTraversalOrder;
    }

    public FunctionGroup getParent() {
        return parent;
    }

    /**
     * Package-private; FunctionGroup.addChild sets it so each child points back at its group.
     */
    void setParent(FunctionGroup aParent) {
        parent = aParent;
    }

    public static class ByNamePredicate
    implements Predicate {
        private String name;

        public ByNamePredicate(String aName) {
            name = aName;
        }

        /**
         * Casts each element to IFunctionMetaDataNode, so the searched collection must hold only
         * such nodes; a null predicate name throws NullPointerException here.
         */
        public boolean evaluate(Object anObject) {
            return (name.equals(((IFunctionMetaDataNode) anObject).getName()));
        }
    }
}
