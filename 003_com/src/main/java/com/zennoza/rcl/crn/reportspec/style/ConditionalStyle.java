/*
 * Builds one conditionalStyle XML element that pairs a value of a reference variable with an
 * optional CSS style and an optional data format. The referenced variable itself is not held here:
 * a ConditionalStyleCases groups these objects under the variable's name, and each one renders
 * itself when the group is rendered. The CSS style and data format may be set at construction or
 * changed later through the setters, up to the moment toXMLElement is called.
 */
package com.zennoza.rcl.crn.reportspec.style;

import com.zennoza.rcl.crn.reportspec.CssStyle;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ConditionalStyle
{
	private String refVariableValue;
	private CssStyle cssStyle;
	private DataFormat dataFormat;

	/**
	 * Leaves both the CSS style and the data format null, so until a setter is called the element
	 * carries only the refVariableValue attribute.
	 */
	public ConditionalStyle(String aRefVariableValue)
	{
		this.refVariableValue = aRefVariableValue;
	}

	public ConditionalStyle(String aRefVariableValue, CssStyle aCssStyle, DataFormat aDataFormat)
	{
		this.refVariableValue = aRefVariableValue;
		this.cssStyle = aCssStyle;
		this.dataFormat = aDataFormat;
	}

	/**
	 * Builds a new element on each call, so changes made through the setters show up in later
	 * calls. The CSS child, when present, always comes before the data format child.
	 */
	public Element toXMLElement()
	{
		Element styleElement = new DefaultElement("conditionalStyle");

		styleElement.addAttribute("refVariableValue", this.refVariableValue);

		if (this.cssStyle != null)
		{
			styleElement.add(this.cssStyle.toXMLElement());
		}

		if (this.dataFormat != null)
		{
			styleElement.add(this.dataFormat.toXMLElement());
		}

		return styleElement;
	}

	public CssStyle getCssStyle()
	{
		return cssStyle;
	}

	public void setCssStyle(CssStyle aCssStyle)
	{
		this.cssStyle = aCssStyle;
	}

	public DataFormat getDataFormat()
	{
		return dataFormat;
	}

	public void setDataFormat(DataFormat aDataFormat)
	{
		this.dataFormat = aDataFormat;
	}
}
