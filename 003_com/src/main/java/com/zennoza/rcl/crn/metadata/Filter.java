/*
 * Leaf node for a filter element, carrying its expression text alongside the base attributes; it
 * has no children.
 */
package com.zennoza.rcl.crn.metadata;

import org.dom4j.Element;

public class Filter
extends AbstractMetaDataNode {

    final static String ELEMENT_NAME = "filter";

    private String expression;

    public Filter(String aName) {
        super(aName);
    }


    public String getExpression() {
        return expression;
    }

    protected void setExpression(String aExpression) {
        expression = aExpression;
    }

    public static Filter createInstance(Element anElement) {

        if (!ELEMENT_NAME.equals(anElement.getName())) {
            throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME +
                                               ">, you supplied [" + anElement.getName() + "]");
        }

        Filter newInstance = new Filter(ELEMENT_NAME);
        newInstance.initializeBaseAttributes(anElement);
        // Requires an expression attribute: dom4j's attribute returns null when it is missing, and
        // calling getValue on that throws NullPointerException, unlike the other attributes, which
        // may be absent.
        newInstance.setExpression(anElement.attribute("expression").getValue());

        return newInstance;

    }


    /**
     * Visits only itself, since a filter has no children.
     */
    public void accept(IPackageMetaDataVisitor aVisitor){
       aVisitor.visit(this);
    }

    public int getType(){
        return IPackageMetaDataNode.NodeType.Filter;
    }
}
