/*
 * Holds one boundary value of a range conditional style together with the style that applies to
 * it, and renders both as XML. A non-null value gives a styleRange element with that value and an
 * optional inclusive flag. A null value gives a styleRangeRemaining element for the values no
 * other range covers. The style is kept as a CrnStyle and is written only when it has a CSS style
 * or a data format.
 */
package com.zennoza.rcl.crn.reportspec.style;

import com.zennoza.rcl.crn.reportspec.CssStyle;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class StyleRange
{
	private String value;
	private CrnStyle crnStyle;
	/**
	 * A boxed Boolean, so it stays null when a constructor without the flag is used, and then no
	 * inclusive attribute is written.
	 */
	private Boolean inclusive;

	public StyleRange(String aValue, CrnStyle aCrnStyle)
	{
		this.value = aValue;
		this.crnStyle = aCrnStyle;
	}

	public StyleRange(String aValue, boolean aIsInclusive, CrnStyle aCrnStyle)
	{
		this.value = aValue;
		this.crnStyle = aCrnStyle;
		this.inclusive = aIsInclusive;
	}

	/**
	 * Builds the CrnStyle from a CSS string and a data format. A null string leaves its CSS part
	 * null rather than creating an empty style.
	 */
	public StyleRange(String aValue, String aCssString, DataFormat aDataFormat)
	{
		this.value = aValue;
		CssStyle cssStyle = null;
		if (aCssString != null)
		{
			cssStyle = new CssStyle();
			cssStyle.setCssString(aCssString);
		}
		this.crnStyle = new CrnStyle(cssStyle, aDataFormat);
	}

	public StyleRange(String aValue, boolean aIsInclusive, String aCssString, DataFormat aDataFormat)
	{
		this.value = aValue;
		CssStyle cssStyle = null;
		if (aCssString != null)
		{
			cssStyle = new CssStyle();
			cssStyle.setCssString(aCssString);
		}
		this.crnStyle = new CrnStyle(cssStyle, aDataFormat);
		this.inclusive = aIsInclusive;
	}

	public Element toXMLElement()
	{
		Element rangeElement;

		if (this.value != null)
		{
			rangeElement = new DefaultElement("styleRange");
			
			// With a flag of false the attribute is still written, as inclusive="false".
			if (this.inclusive != null)
			{
				rangeElement.addAttribute("inclusive", this.inclusive.toString());
			}
			rangeElement.addAttribute("value", this.value);
		}
		else
		{
			rangeElement = new DefaultElement("styleRangeRemaining");
		}

		// A CrnStyle holding only default styles counts as empty and is left out here.
		if (this.crnStyle != null && !this.crnStyle.isEmpty())
		{
			rangeElement.add(this.crnStyle.toXMLElement());
		}

		return rangeElement;
	}
}
