/*
 * Base for report variables: it holds the variable name and the expression text. Subclasses set
 * both in their constructors and read them when they build their reportVariable XML in
 * toXMLElement.
 */
package com.zennoza.rcl.crn.reportspec.variable;

import org.dom4j.Element;

public abstract class ReportVariable
{
	protected String refVariableName;
	
	protected String reportExpression;
	
	public ReportVariable()
	{
		
	}

	public String getName()
	{
		return this.refVariableName;
	}
	
	public void setName(String aRefVariableName)
	{
		this.refVariableName = aRefVariableName;
	}
	
	public String getReportExpression()
	{
		return this.reportExpression;
	}
	
	public void setReportExpression(String aReportExpression)
	{
		this.reportExpression = aReportExpression;
	}
	
	public abstract Element toXMLElement();

	
}
