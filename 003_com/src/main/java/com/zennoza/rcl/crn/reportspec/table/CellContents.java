package com.zennoza.rcl.crn.reportspec.table;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * Holds the children of a cell's contents element. toXMLElement returns this same live root, not a
 * copy.
 */
public class CellContents
{
	/**
	 * Public so Table.addCell can append elements to it directly.
	 */
	public Element contentRoot = new DefaultElement("contents");
	
	/* Default constructor */
	public CellContents()
	{
	}
	
	/* Constructor that adds aElement as the first element in the contents root */
	public CellContents(Element aElement)
	{
		this.contentRoot.add(aElement);
	}
	
	public Element toXMLElement()
	{
		return this.contentRoot;
	}

}
