/*
 * Collects conditional style case groups plus one optional default style and renders them as a
 * conditionalStyles element. All the case groups come first, in the order they were added, and the
 * default style, if any, is written last.
 */
package com.zennoza.rcl.crn.reportspec.style;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ConditionalStyles
{
	private ArrayList<ConditionalStyleCases> cases = new ArrayList<ConditionalStyleCases>();
	private ConditionalStyle defaultStyle;

	public void addConditionalStyleCases(ConditionalStyleCases aConditionalStyleCases)
	{
		this.cases.add(aConditionalStyleCases);
	}

	/**
	 * Replaces any earlier default, so only the last style passed in is rendered.
	 */
	public void addDefaultConditionalStyle(ConditionalStyle aConditionalStyle)
	{
		this.defaultStyle = aConditionalStyle;
	}

	public Element toXMLElement()
	{
		Element stylesElement = new DefaultElement("conditionalStyles");

		for (ConditionalStyleCases aCase : this.cases)
		{
			stylesElement.add(aCase.toXMLElement());
		}

		if (this.defaultStyle != null)
		{
			stylesElement.add(this.defaultStyle.toXMLElement());
		}

		return stylesElement;
	}
}
