package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

/**
 * Query item of a query subject or shortcut, written as a "queryItem" element.
 */
public class ModelQueryItem extends AbstractModelNode {

	public static final String ELEMENT_NAME = "queryItem";

	private IQueryItemParent parent;

	public void setParent( IQueryItemParent aParent ) {
		parent = aParent;
	}

	public Element toDomElement() {
		Element element = new DOMElement( ELEMENT_NAME );
		super.addDescriptiveElementsToElement( element );
		return element;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}
}
