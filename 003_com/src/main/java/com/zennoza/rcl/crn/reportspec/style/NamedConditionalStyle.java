/*
 * Describes a named style that picks its look by ranges of a data item's value and renders it as a
 * rangeConditionalStyle element. A query name and a data item name, taken as strings or read from
 * query and data item objects, say which value is tested. Ranges with a boundary value are kept in
 * a list in the order they are added. A range with a null value becomes the single remaining range
 * that covers what no other range catches. A default CSS style and data format complete the
 * definition, and toXMLElement gathers every part into one element.
 */
package com.zennoza.rcl.crn.reportspec.style;

import com.zennoza.rcl.crn.reportspec.BiQuery;
import com.zennoza.rcl.crn.reportspec.CssStyle;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class NamedConditionalStyle
{
	private String name;
	private String refQueryName;
	private String refDataItemName;
	private ArrayList<StyleRange> styleRanges = new ArrayList<StyleRange>();
	/**
	 * Holds at most one range, and each call to addRemainingRange replaces the earlier one.
	 */
	private StyleRange remainingRange;
	private CssStyle defaultCssStyle;
	private DataFormat defaultDataFormat;

	public String getName()
	{
		return this.name;
	}

	public void setName(String aName)
	{
		this.name = aName;
	}

	/**
	 * Reads only the names of the query and data item, so later renames of those objects do not
	 * reach this style.
	 */
	public NamedConditionalStyle(String aStyleName, BiQuery aRefQuery, QueryDataItem aRefDataItem)
	{
		this.name = aStyleName;
		this.refQueryName = aRefQuery.getName();
		this.refDataItemName = aRefDataItem.getName();
	}

	public NamedConditionalStyle(String aStyleName, String aRefQueryName, String aRefDataItemName)
	{
		this.name = aStyleName;
		this.refQueryName = aRefQueryName;
		this.refDataItemName = aRefDataItemName;
	}

	/**
	 * Routes by value: a null value makes the new range the remaining range, and any other value
	 * appends it to the list. For example, calling this with "50" and then with null yields one
	 * styleRange plus a styleRangeRemaining. The new range is returned so the caller can adjust
	 * it.
	 */
	public StyleRange addStyleRange(String aValue
			                      , String aCssString
			                      , DataFormat aDataFormat)
	{
		StyleRange styleRange = new StyleRange(aValue, aCssString, aDataFormat);
		if (aValue == null)
		{
			this.addRemainingRange(styleRange);
		}
		else
		{
			this.addStyleRange(styleRange);
		}
		return styleRange;
	}
	/**
	 * Works the same way as the method above, but the range also carries the inclusive flag. For a
	 * null value the flag is stored but never written.
	 */
	public StyleRange addStyleRange(String aValue
			                      , boolean aIsInclusive
			                      , String aCssString
			                      , DataFormat aDataFormat)
	{
		StyleRange styleRange = new StyleRange(aValue, aIsInclusive, aCssString, aDataFormat);
		if (aValue == null)
		{
			this.addRemainingRange(styleRange);
		}
		else
		{
			this.addStyleRange(styleRange);
		}
		return styleRange;
	}
	
	/**
	 * Does no routing by value, so a range with a null value passed here stays in the list and
	 * renders as styleRangeRemaining inside styleRanges.
	 */
	public void addStyleRange(StyleRange aStyleRange)
	{
		this.styleRanges.add(aStyleRange);
	}

	public void addRemainingRange(StyleRange aStyleRange)
	{
		this.remainingRange = aStyleRange;
	}

	public void setDefaultCssStyle(CssStyle aDefaultCssStyle)
	{
		this.defaultCssStyle = aDefaultCssStyle;
	}

	public void setDefaultDataFormat(DataFormat aDefaultDataFormat)
	{
		this.defaultDataFormat = aDefaultDataFormat;
	}

	/**
	 * The type attribute is always "number", whatever the ranges hold.
	 */
	public Element toXMLElement()
	{
		Element rangeConditionalStyleElement = new DefaultElement("rangeConditionalStyle");
		rangeConditionalStyleElement.addAttribute("name", this.name);
		rangeConditionalStyleElement.addAttribute("type", "number");
		
        Element conditionalDataItemElement = rangeConditionalStyleElement.addElement("conditionalDataItem");
        conditionalDataItemElement.addAttribute("refQuery", this.refQueryName);
        conditionalDataItemElement.addAttribute("refDataItem", this.refDataItemName);

		// The styleRanges wrapper is written only when the list has at least one range, so a style
		// with only a remaining range has no such element.
		if (this.styleRanges.size() > 0)
		{
			Element styleRangesElement = rangeConditionalStyleElement.addElement("styleRanges");

			for (StyleRange styleRange : this.styleRanges)
			{
				styleRangesElement.add(styleRange.toXMLElement());
			}
		}
		
		if (this.remainingRange != null)
		{
			rangeConditionalStyleElement.add(this.remainingRange.toXMLElement());
		}

		// Without a default CSS style an empty styleDefault element is written instead, so some
		// default element is always present.
		if (this.defaultCssStyle != null)
		{
			rangeConditionalStyleElement.add(this.defaultCssStyle.toXMLElement());
		}
		else
		{
			rangeConditionalStyleElement.addElement("styleDefault");
		}

		if (this.defaultDataFormat != null)
		{
			rangeConditionalStyleElement.add(this.defaultDataFormat.toXMLElement());
		}

		return rangeConditionalStyleElement;
	}
}
