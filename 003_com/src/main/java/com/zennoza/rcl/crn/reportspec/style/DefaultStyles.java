/*
 * Keeps an ordered list of DefaultStyle objects and renders them as children of a defaultStyles
 * element. CrnStyle uses isEmpty to skip this element when no style has been added.
 */
package com.zennoza.rcl.crn.reportspec.style;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class DefaultStyles
{
	ArrayList<DefaultStyle> styles = new ArrayList<DefaultStyle>();

	public boolean isEmpty()
	{
		return this.styles.size() == 0;
	}

	public void addStyle(DefaultStyle aDefaultStyle)
	{
		this.styles.add(aDefaultStyle);
	}

	/**
	 * Returns the live list, so changes through it change what toXMLElement renders.
	 */
	public List<DefaultStyle> getStyles()
	{
		return this.styles;
	}

	/**
	 * Builds a new parent element on each call and adds each style's element in list order.
	 */
	public Element toXMLElement()
	{
		Element root = new DefaultElement("defaultStyles");

		for (DefaultStyle style : this.styles)
		{
			root.add(style.toXMLElement());
		}

		return root;
	}

}
