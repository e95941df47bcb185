/*
 * Common contract for model tree nodes: localized descriptive strings, a parent namespace and
 * serialization.
 */
package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;

public interface IModelNode {

	public MultiLocaleString getName();

	public MultiLocaleString getDescription();

	public MultiLocaleString getScreenTip();

	public ModelNamespace getParentNamespace();

	public void setParentNamespace( ModelNamespace aParentNamespace );

	public Element toDomElement();
	
	/**
	 * ModelNodeComparator ranks nodes by the string returned here.
	 */
	public String getElementName();

}
