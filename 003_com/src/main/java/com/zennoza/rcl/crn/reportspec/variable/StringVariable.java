/*
 * Describes a string report variable with an expression supplied by the caller and a list of
 * values. It is turned into a reportVariable element of type string.
 */
package com.zennoza.rcl.crn.reportspec.variable;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class StringVariable extends ReportVariable
{

	private ArrayList<String> values = new ArrayList<String>();

	public StringVariable(String aRefVariableName, String aReportExpression)
	{
		refVariableName = aRefVariableName;
		reportExpression = aReportExpression;
	}
	
	public void addVariableValue(String aVariableValue)
	{
		// Values keep the order they were added in, and duplicates are kept; each one becomes a
		// variableValue element.
		this.values.add(aVariableValue);
	}

	@Override
	public Element toXMLElement()
	{
		Element reportVariableElement = new DefaultElement("reportVariable");
		reportVariableElement.addAttribute("type", "string");
		reportVariableElement.addAttribute("name", this.refVariableName);
		
		Element expressionElement = reportVariableElement.addElement("reportExpression");
		expressionElement.setText(this.reportExpression);
		
		
		Element valuesElement = reportVariableElement.addElement("variableValues");
		for (String value : this.values)
		{
			// If no values were added, an empty variableValues element is still written.
			valuesElement.addElement("variableValue").addAttribute( "value", value);
		}
		
		return reportVariableElement;
	}

}
