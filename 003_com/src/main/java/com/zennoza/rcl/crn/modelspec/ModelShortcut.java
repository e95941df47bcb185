/*
 * Models a shortcut that points at another model node and serialises it to a "shortcut" XML
 * element naming the target's path, element type and treatAs mode. As an IQueryItemParent it lets
 * relationships reference query items through the shortcut, pairing the shortcut's own path with
 * the target query subject's item path.
 */
package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelShortcut extends AbstractModelNode implements IQueryItemParent {

    public static final String ELEMENT_NAME = "shortcut";
    private IModelNode targetNode;

    /**
     * Written verbatim into the treatAs element; reference is the default.
     */
    private String treatAs = "reference";

    public ModelShortcut() {
    }

    public IModelNode getTargetNode() {
        return targetNode;
    }

    public void setTargetNode(IModelNode aTargetNode) {
        targetNode = aTargetNode;
    }

    public String getTreatAs() {
        return treatAs;
    }

    public void setTreatAs(String aTreatAs) {
        treatAs = aTreatAs;
    }

    @Override
    public Element toDomElement() {

        Element element = new DOMElement(ELEMENT_NAME);

        super.addDescriptiveElementsToElement(element);

        Element refobjElement = new DOMElement("refobj");
        // The target must be set and must have a parent namespace before serialising, since both
        // are dereferenced here.
        refobjElement.setText("[" + targetNode.getParentNamespace().getName().getDefaultValue() + "].[" + targetNode.getName().getDefaultValue() + "]");
        element.add(refobjElement);

        Element targetTypeElement = new DOMElement("targetType");
        // Records the target's element name, for instance querySubject when the target is a
        // ModelQuerySubject.
        targetTypeElement.setText(targetNode.getElementName());
        element.add(targetTypeElement);

        Element treatAsElement = new DOMElement("treatAs");
        treatAsElement.setText(getTreatAs());
        element.add(treatAsElement);


        return element;
    }

    @Override
    public String getRefobjString() {
        return "[" + getParentNamespace().getName().getDefaultValue() + "].[" + getName().getDefaultValue() + "]";
    }

    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }

    /**
     * The target is cast to ModelQuerySubject, so any other target type throws ClassCastException
     * here. Shortcut OrdersLink in namespace Links, targeting Orders in Sales with item OrderId,
     * yields a refobjViaShortcut holding refobj [Links].[OrdersLink] followed by refobj
     * [Sales].[Orders].[OrderId].
     */
    @Override
    public Element getChildRefobjElement(ModelQueryItem aChildQueryItem) {
        Element refobjShortcutElement = new DOMElement("refobjViaShortcut");

        Element refobjContainerElement = new DOMElement("refobj");
        refobjContainerElement.setText(getRefobjString());
        refobjShortcutElement.add(refobjContainerElement);

        Element refobjElement = new DOMElement("refobj");
        refobjElement.setText(((ModelQuerySubject)getTargetNode()).getRefobjString() + ".[" + aChildQueryItem.getName().getDefaultValue() + "]");
        refobjShortcutElement.add(refobjElement);

        return refobjShortcutElement;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModelShortcut)) return false;
        if (!super.equals(o)) return false;

        ModelShortcut that = (ModelShortcut) o;

        if (targetNode != null ? !targetNode.equals(that.targetNode) : that.targetNode != null) return false;
        if (treatAs != null ? !treatAs.equals(that.treatAs) : that.treatAs != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (targetNode != null ? targetNode.hashCode() : 0);
        result = 31 * result + (treatAs != null ? treatAs.hashCode() : 0);
        return result;
    }
}
