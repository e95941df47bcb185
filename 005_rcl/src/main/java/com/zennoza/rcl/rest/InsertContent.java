/*
 * Maps an XML or JSON "insert" body onto an InsertContentDirective that it holds. While
 * unmarshalling, JAXB calls the public setters, each writing straight into the directive, and code
 * in the same package then takes the filled directive via getDirective.
 */
package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.InsertContentDirective;
import com.zennoza.rcl.core.ModifiableContentTypeEnum;
import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.RegularAggregateEnum;
import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "insert")
public class InsertContent
{

	/**
	 * Built with defaults before any setter runs: the insertion point AFTER, no aggregates, no
	 * sort, an empty string and the GENERIC content type stay as given, since no setter here can
	 * change them.
	 */
	private InsertContentDirective directive = new InsertContentDirective(null,
	                                                                      null,
	                                                                      RelationalInsertionPointEnum.AFTER,
	                                                                      null,
	                                                                      null,
	                                                                      RegularAggregateEnum.NONE,
	                                                                      AggregateFunctionEnum.NONE,
	                                                                      SortEnum.DONT_SORT,
	                                                                      "",
	                                                                      ModifiableContentTypeEnum.GENERIC);

	/**
	 * JAXB names the property from this getter/setter pair, so the element is containterXpath as
	 * spelled; renaming either method changes the accepted wire format.
	 */
	public String getContainterXpath()
	{

		return directive.getContainerXpath();
	}

	public void setContainterXpath(String aPath)
	{

		directive.setContainerXpath(aPath);
	}

	public String getAnchorElement()
	{

		return directive.getInsertRelativeToRef();
	}

	public void setAnchorElement(String aAnchor)
	{

		directive.setInsertRelativeToRef(aAnchor);
	}

	public String getColumnName()
	{

		return directive.getNewColumnName();
	}

	public void setColumnName(String aColumnName)
	{

		directive.setNewColumnName(aColumnName);
	}

	public String getExpression()
	{

		return directive.getNewColumnExpression();
	}

	public void setExpression(String aExpression)
	{

		directive.setNewColumnExpression(aExpression);
	}

	/**
	 * Package-private and transient, so the directive itself is never written to or read from the
	 * body.
	 */
	@XmlTransient
	InsertContentDirective getDirective()
	{

		return directive;
	}

}
