/*
 * Turns a named boolean report variable into a reportVariable element of type boolean, with its
 * expression text and a variableValues list that holds the single value 1.
 */
package com.zennoza.rcl.crn.reportspec.variable;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class BooleanVariable extends ReportVariable
{

	public BooleanVariable(String aRefVariableName, String aReportExpression)
	{
		refVariableName = aRefVariableName;
		reportExpression = aReportExpression;
	}

	@Override
	public Element toXMLElement()
	{
		Element reportVariableElement = new DefaultElement("reportVariable");
		reportVariableElement.addAttribute("type", "boolean");
		reportVariableElement.addAttribute("name", this.refVariableName);
		
		Element expressionElement = reportVariableElement.addElement("reportExpression");
		expressionElement.setText(this.reportExpression);
		
		Element valuesElement = reportVariableElement.addElement("variableValues");
		// Unlike the string and locale variables, this value list is fixed and not filled by
		// callers.
		valuesElement.addElement("variableValue").addAttribute( "value", "1");
		
		return reportVariableElement;
	}

}
