package com.zennoza.ftl.util.xml;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * An object that writes itself as XML.
 */
public interface ISupportsDomRepresentation {

	/**
	 * Adds the element standing for this object to the parent (a document or an element).
	 * 
	 * @return the element added
	 */
	Element toDomElement(Branch aParent);
}
