/*
 * Holds one cell's contents and optional style, and turns them into a tableCell element. Its first
 * child is a contents element, and a style element follows when a style is set.
 */
package com.zennoza.rcl.crn.reportspec.table;

import com.zennoza.rcl.crn.reportspec.style.CrnStyle;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class TableCell
{
	private CellContents content;
	
	/**
	 * May stay null, and then toXMLElement leaves out the style element.
	 */
	private CrnStyle style;
	
	/* Default constructor*/
	public TableCell()
	{
		
	}
	
	/* Constructor that sets the cell contents*/
	public TableCell(CellContents aContent)
	{
		this.content = aContent;
	}
	
	public TableCell(CellContents aContents, String aCssStyleString)
	{
		this.content = aContents;
		this.style = new CrnStyle(aCssStyleString, null);
	}
	
	public TableCell(CellContents aContents, CrnStyle aStyle)
	{
		this.content = aContents;
		this.style = aStyle;
	}
	
	public TableCell(CrnStyle aStyle)
	{
		this.style = aStyle;
	}
	
	/**
	 * @return the content
	 */
	public CellContents getContent()
	{
		return content;
	}

	/**
	 * @param aContent the content to set
	 */
	public void setContent(CellContents aContent)
	{
		this.content = aContent;
	}

	/**
	 * @return the style
	 */
	public CrnStyle getStyle()
	{
		return style;
	}

	/**
	 * @param aStyle the style to set
	 */
	public void setStyle(CrnStyle aStyle)
	{
		this.style = aStyle;
	}
	

	public Element toXMLElement()
	{
		Element root = new DefaultElement("tableCell");
		
		// A cell with no content still writes an empty contents element, so each tableCell has
		// one.
		if (this.content != null)
		{
			root.add(this.content.toXMLElement());
		}
		else
		{
			root.add(new DefaultElement("contents"));
		}
		
		if (this.style != null)
		{
			root.add(this.style.toXMLElement());
		}
		
		return root;
	}
}
