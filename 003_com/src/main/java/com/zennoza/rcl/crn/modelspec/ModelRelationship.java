package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelRelationship extends AbstractModelNode {

    public static final String ELEMENT_NAME = "relationship";
    private IQueryItemParent leftQuerySubject;
    private ModelQueryItem leftQueryItem;
    /**
     * Cardinalities are free text and default to empty; an empty value still yields an empty
     * mincard or maxcard element rather than omitting it.
     */
    private String leftMinCard = "";
    private String leftMaxCard = "";
    /**
     * Defaults to equality; whatever string is set is written verbatim between the two item
     * references.
     */
    private String operator = "=";
    private IQueryItemParent rightQuerySubject;
    private ModelQueryItem rightQueryItem;
    private String rightMinCard = "";
    private String rightMaxCard = "";

    public ModelRelationship() {
    }

    public IQueryItemParent getLeftQuerySubject() {
        return leftQuerySubject;
    }

    public void setLeftQuerySubject(IQueryItemParent aLeftQuerySubject) {
        leftQuerySubject = aLeftQuerySubject;
    }

    public ModelQueryItem getLeftQueryItem() {
        return leftQueryItem;
    }

    public void setLeftQueryItem(ModelQueryItem aLeftQueryItem) {
        leftQueryItem = aLeftQueryItem;
    }

    public String getLeftMinCard() {
        return leftMinCard;
    }

    public void setLeftMinCard(String aLeftMinCard) {
        leftMinCard = aLeftMinCard;
    }

    public String getLeftMaxCard() {
        return leftMaxCard;
    }

    public void setLeftMaxCard(String aLeftMaxCard) {
        leftMaxCard = aLeftMaxCard;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String aOperator) {
        operator = aOperator;
    }

    public IQueryItemParent getRightQuerySubject() {
        return rightQuerySubject;
    }

    public void setRightQuerySubject(IQueryItemParent aRightQuerySubject) {
        rightQuerySubject = aRightQuerySubject;
    }

    public ModelQueryItem getRightQueryItem() {
        return rightQueryItem;
    }

    public void setRightQueryItem(ModelQueryItem aRightQueryItem) {
        rightQueryItem = aRightQueryItem;
    }

    public String getRightMinCard() {
        return rightMinCard;
    }

    public void setRightMinCard(String aRightMinCard) {
        rightMinCard = aRightMinCard;
    }

    public String getRightMaxCard() {
        return rightMaxCard;
    }

    public void setRightMaxCard(String aRightMaxCard) {
        rightMaxCard = aRightMaxCard;
    }

    /**
     * Output order is name, expression, left, right, under a status attribute always set to valid.
     */
    @Override
    public Element toDomElement() {

        Element element = new DOMElement(ELEMENT_NAME);

        element.addAttribute("status", "valid");

        Element nameElement = new DOMElement("name");
        // The name is derived from both subjects' default-locale names, for example Orders <-->
        // Customers, and does not use any name stored on this relationship itself.
        nameElement.setText(leftQuerySubject.getName().getDefaultValue() + " <--> " + rightQuerySubject.getName().getDefaultValue());
        element.add(nameElement);

        Element expressionElement = new DOMElement("expression");
        // For item CustomerId on Orders and on Customers in namespace Sales, the expression holds
        // a refobj with [Sales].[Orders].[CustomerId], then the text =, then a refobj with
        // [Sales].[Customers].[CustomerId].
        expressionElement.add(leftQuerySubject.getChildRefobjElement(leftQueryItem));

        // The operator sits as plain text between the two refobj elements.
        expressionElement.addText(getOperator());

        expressionElement.add(rightQuerySubject.getChildRefobjElement(rightQueryItem));

        element.add(expressionElement);

        Element leftElement = new DOMElement("left");

        Element leftRefobjElement = new DOMElement("refobj");
        // Same [namespace].[name] format as a query subject's refobj string, built from the
        // interface methods so that a shortcut side gets its own path rather than its target's.
        leftRefobjElement.setText("[" + leftQuerySubject.getParentNamespace().getName().getDefaultValue() + "].[" + leftQuerySubject.getName().getDefaultValue() + "]");
        leftElement.add(leftRefobjElement);

        Element leftMinCardElement = new DOMElement("mincard");
        leftMinCardElement.setText(getLeftMinCard());
        leftElement.add(leftMinCardElement);

        Element leftMaxCardElement = new DOMElement("maxcard");
        leftMaxCardElement.setText(getLeftMaxCard());
        leftElement.add(leftMaxCardElement);

        element.add(leftElement);

        Element rightElement = new DOMElement("right");

        Element rightRefobjElement = new DOMElement("refobj");
        rightRefobjElement.setText("[" + rightQuerySubject.getParentNamespace().getName().getDefaultValue() + "].[" + rightQuerySubject.getName().getDefaultValue() + "]");
        rightElement.add(rightRefobjElement);

        Element rightMinCardElement = new DOMElement("mincard");
        rightMinCardElement.setText(getRightMinCard());
        rightElement.add(rightMinCardElement);

        Element rightMaxCardElement = new DOMElement("maxcard");
        rightMaxCardElement.setText(getRightMaxCard());
        rightElement.add(rightMaxCardElement);

        element.add(rightElement);

        return element;
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }


    /**
     * Equality compares each side field by field, so swapping left and right gives an unequal
     * relationship even when the join is the same.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelRelationship)) return false;
        if (!super.equals(o)) return false;

        ModelRelationship that = (ModelRelationship) o;

        if (leftMaxCard != null ? !leftMaxCard.equals(that.leftMaxCard) : that.leftMaxCard != null) return false;
        if (leftMinCard != null ? !leftMinCard.equals(that.leftMinCard) : that.leftMinCard != null) return false;
        if (leftQueryItem != null ? !leftQueryItem.equals(that.leftQueryItem) : that.leftQueryItem != null)
            return false;
        if (leftQuerySubject != null ? !leftQuerySubject.equals(that.leftQuerySubject) : that.leftQuerySubject != null)
            return false;
        if (operator != null ? !operator.equals(that.operator) : that.operator != null) return false;
        if (rightMaxCard != null ? !rightMaxCard.equals(that.rightMaxCard) : that.rightMaxCard != null) return false;
        if (rightMinCard != null ? !rightMinCard.equals(that.rightMinCard) : that.rightMinCard != null) return false;
        if (rightQueryItem != null ? !rightQueryItem.equals(that.rightQueryItem) : that.rightQueryItem != null)
            return false;
        if (rightQuerySubject != null ? !rightQuerySubject.equals(that.rightQuerySubject) : that.rightQuerySubject != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (leftQuerySubject != null ? leftQuerySubject.hashCode() : 0);
        result = 31 * result + (leftQueryItem != null ? leftQueryItem.hashCode() : 0);
        result = 31 * result + (leftMinCard != null ? leftMinCard.hashCode() : 0);
        result = 31 * result + (leftMaxCard != null ? leftMaxCard.hashCode() : 0);
        result = 31 * result + (operator != null ? operator.hashCode() : 0);
        result = 31 * result + (rightQuerySubject != null ? rightQuerySubject.hashCode() : 0);
        result = 31 * result + (rightQueryItem != null ? rightQueryItem.hashCode() : 0);
        result = 31 * result + (rightMinCard != null ? rightMinCard.hashCode() : 0);
        result = 31 * result + (rightMaxCard != null ? rightMaxCard.hashCode() : 0);
        return result;
    }
}
