/*
 * Defines a locale report variable whose expression is fixed to ReportLocale(). Callers add
 * language codes, and toXMLElement writes a reportVariable element of type locale with one
 * variableValue per added code, in the order they were added.
 */
package com.zennoza.rcl.crn.reportspec.variable;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class LanguageVariable extends ReportVariable
{
	
	public enum LANGUAGE
	{
		en,
		fr,
	}
	
	private ArrayList<String> values = new ArrayList<String>();

	public LanguageVariable(String aRefVariableName)
	{
		refVariableName = aRefVariableName;
		reportExpression = "ReportLocale()";
	}
	
	public void addLanguageVariable(LANGUAGE aLanguageVariable)
	{
		// Stores the enum constant's name, en or fr, and keeps duplicates.
		this.values.add(aLanguageVariable.toString());
	}

	@Override
	public Element toXMLElement()
	{
		Element reportVariableElement = new DefaultElement("reportVariable");
		reportVariableElement.addAttribute("type", "locale");
		reportVariableElement.addAttribute("name", this.refVariableName);
		
		Element expressionElement = reportVariableElement.addElement("reportExpression");
		expressionElement.setText(this.reportExpression);
		
		
		Element valuesElement = reportVariableElement.addElement("variableValues");
		for (String value : this.values)
		{
			valuesElement.addElement("variableValue").addAttribute( "value", value);
		}
		
		return reportVariableElement;
	}

}
