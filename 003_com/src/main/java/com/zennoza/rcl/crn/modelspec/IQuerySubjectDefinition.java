/*
 * Turns a query subject definition into a dom4j element for output.
 */
package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;

public interface IQuerySubjectDefinition {

	public Element toDomElement();
}
