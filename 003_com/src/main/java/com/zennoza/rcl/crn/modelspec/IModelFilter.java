/*
 * Turns a model filter into a dom4j element for the model document.
 */
package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;

public interface IModelFilter {

	public Element toDomElement();
}
