/*
 * Holds the style data of one report object: an optional set of default styles, an optional CSS
 * style and an optional data format. toXMLElement renders them as children of a style element, in
 * that order, and skips each part that is absent. StyleRange wraps one of these and consults
 * isEmpty to decide whether to write it at all.
 */
package com.zennoza.rcl.crn.reportspec.style;

import com.zennoza.rcl.crn.reportspec.CssStyle;
import com.zennoza.rcl.crn.reportspec.format.DataFormat;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class CrnStyle
{
	private DefaultStyles defaultStyles;
	private CssStyle cssStyle;
	private DataFormat dataFormat;

	/**
	 * A null string leaves the CSS style null, rather than creating an empty CssStyle.
	 */
	public CrnStyle(String aCssStyleString, DataFormat aDataFormat)
	{
		if (aCssStyleString != null)
		{
			this.cssStyle = new CssStyle();
			this.cssStyle.setCssString(aCssStyleString);
		}
		this.dataFormat = aDataFormat;
	}

	public CrnStyle(CssStyle aCssStyle, DataFormat aDataFormat)
	{
		this.cssStyle = aCssStyle;
		this.dataFormat = aDataFormat;
	}

	/**
	 * Looks only at the CSS style and the data format, so an object holding nothing but default
	 * styles still counts as empty.
	 */
	public boolean isEmpty()
	{
		return this.cssStyle == null && this.dataFormat == null;
	}

	public Element toXMLElement()
	{
		Element crnStyleElement = new DefaultElement("style");

		// An empty DefaultStyles, such as one set through setDefaultStyles before any style was
		// added, is left out just like a null one.
		if (this.defaultStyles != null && !this.defaultStyles.isEmpty())
		{
			crnStyleElement.add(this.defaultStyles.toXMLElement());
		}

		if (this.cssStyle != null)
		{
			crnStyleElement.add(this.cssStyle.toXMLElement());
		}

		if (this.dataFormat != null)
		{
			crnStyleElement.add(this.dataFormat.toXMLElement());
		}

		return crnStyleElement;
	}

	public CssStyle getCssStyle()
	{
		return cssStyle;
	}

	public void setCssStyle(CssStyle aCssStyle)
	{
		this.cssStyle = aCssStyle;
	}

	/**
	 * Creates the container on first use, so callers can add default styles without setting one up
	 * first.
	 */
	public void addDefaultStyle(DefaultStyle aDefaultStyle)
	{
		if (this.defaultStyles == null)
		{
			this.defaultStyles = new DefaultStyles();
		}
		this.defaultStyles.addStyle(aDefaultStyle);
	}

	public void setDefaultStyles(DefaultStyles aDefaultStyles)
	{
		this.defaultStyles = aDefaultStyles;
	}

	/**
	 * Unlike the String constructor, this always builds a new CssStyle, even when the string is
	 * null.
	 */
	public void setCssStyle(String aCssStyleString)
	{
		this.cssStyle = new CssStyle();
		this.cssStyle.setCssString(aCssStyleString);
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
