/*
 * Groups conditional styles under one report variable and renders them as a conditionalStyleCases
 * element. The variable is used only for its name, read when toXMLElement runs, so it must be
 * non-null by then. The styles are written as children in the order they were added.
 */
package com.zennoza.rcl.crn.reportspec.style;

import com.zennoza.rcl.crn.reportspec.variable.ReportVariable;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class ConditionalStyleCases
{
	private ReportVariable refVariable;
	private List<ConditionalStyle> stylesList;

	/**
	 * The list starts empty, so a group with no added styles renders as an element with only the
	 * refVariable attribute.
	 */
	public ConditionalStyleCases(ReportVariable aRefVariable)
	{
		this.stylesList = new ArrayList<ConditionalStyle>();
		this.refVariable = aRefVariable;
	}

	/**
	 * Keeps duplicates and null entries as given, but a null entry would fail when rendered.
	 */
	public void addConditionalStyle(ConditionalStyle aConditionalStyle)
	{
		this.stylesList.add(aConditionalStyle);
	}

	public Element toXMLElement()
	{
		Element casesElement = new DefaultElement("conditionalStyleCases");
		casesElement.addAttribute("refVariable", this.refVariable.getName());


		for (ConditionalStyle style : this.stylesList)
		{
			casesElement.add(style.toXMLElement());
		}

		return casesElement;
	}
}
