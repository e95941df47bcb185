/*
 * Composite node for a dimension element that also keeps the element's type attribute.
 * createInstance reads the base attributes and the type, then parses the child elements into the
 * node; accept visits the dimension before its children.
 */
package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

public class Dimension
extends CompositeMetaDataNode {
    private static final Log log = LogFactory.getLog(Dimension.class);

    private String dimensionType;
    
    final static String ELEMENT_NAME = "dimension";

    public Dimension(String aName) {
        super(aName);
    }

    public static Dimension createInstance(Element anElement) {

        if (!ELEMENT_NAME.equals(anElement.getName())) {
            throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME +
                                               ">, you supplied [" + anElement.getName() + "]");
        }

        Dimension newInstance = new Dimension(ELEMENT_NAME);
        newInstance.initializeBaseAttributes(anElement);
        // Null when the element has no type attribute.
        newInstance.setDimensionType(anElement.attributeValue("type"));

        Element childElement = null;
        IPackageMetaDataNode childNode = null;

        // Each child element goes through AbstractMetaDataNode.parse; unrecognised or ignored
        // children are dropped instead of failing the whole dimension.
        newInstance.defaultParseChildElements(anElement);

        return newInstance;

    }

    public void accept(IPackageMetaDataVisitor aVisitor){
        aVisitor.visit(this);
        super.visitChildren(aVisitor);
    }

    public int getType(){
        // Reports Folder, so isFolder is true for a dimension even though it has its own visit
        // overload.
        return IPackageMetaDataNode.NodeType.Folder;

    }

    public String getDimensionType() {
        return dimensionType;
    }

    public void setDimensionType(String aDimensionType) {
        dimensionType = aDimensionType;
    }
}
