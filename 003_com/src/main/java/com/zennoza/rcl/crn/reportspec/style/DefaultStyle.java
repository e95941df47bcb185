/*
 * Builds a single defaultStyle XML element directly through its setters, with no separate fields.
 * Each attribute is written straight onto one element created with the object.
 */
package com.zennoza.rcl.crn.reportspec.style;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class DefaultStyle
{
	Element root = new DefaultElement("defaultStyle");

	/**
	 * Returns this object so the call can be chained with others.
	 */
	public DefaultStyle setRefStyle(String aRefStyle)
	{
		this.root.addAttribute("refStyle", aRefStyle);
		return this;
	}

	public void addAttribute(String aAttributeName, String aAttributeValue)
	{
		this.root.addAttribute(aAttributeName, aAttributeValue);
	}

	/**
	 * Returns the live element rather than a copy, so attributes added later also change any tree
	 * it has already been placed in.
	 */
	public Element toXMLElement()
	{

		return root;
	}
}
