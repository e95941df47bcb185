package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.reportspec.CrnCrosstab;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Class: PivotListDirective Description: This directive represents a pivot
 * (crosstab) conversion of an existing list. The directive defines the row and
 * measure column information.
 */
public class PivotListDirective extends AbstractContentDirective implements IContentManipulationDirective
{
	private static final Log log = LogFactory.getLog(PivotListDirective.class);

	/**
	 * Constructor
	 * 
	 * @param aContainerXpath
	 *            String
	 */
	public PivotListDirective(String aContainerXpath)
	{
		containerXpath = aContainerXpath;
	}

	public PivotListDirective()
	{
	}

	/**
	 * Get the value of the ContainerXpath attribute.
	 * 
	 * @return The value as a String
	 */
	public String getContainerXpath()
	{
		return containerXpath;
	}

	/**
	 * Set the value of the ContainerXpath attribute.
	 * 
	 * @param aContainerXpath
	 *            String
	 */
	public void setContainerXpath(String aContainerXpath)
	{
		containerXpath = aContainerXpath;
	}

	/**
	 * Get the value of the ColumnExpressions attribute.
	 * 
	 * @return The value as a List
	 */
	public List<String> getColumnExpressions()
	{
		// Created on first read, so callers can add to the returned list directly. The list is the
		// live field, not a copy.
		if (columnExpressions == null)
		{
			columnExpressions = new ArrayList<String>();
		}
		return columnExpressions;
	}

	/**
	 * Set the value of the ColumnExpressions attribute.
	 * 
	 * @param aColumnExpressions
	 *            List
	 */
	public void setColumnExpressions(List<String> aColumnExpressions)
	{
		// Keeps the caller's list itself, so later changes the caller makes to it show through
		// here.
		columnExpressions = aColumnExpressions;
	}

	/**
	 * Get the value of the RowExpressions attribute.
	 * 
	 * @return The value as a List
	 */
	public List<String> getRowExpressions()
	{
		if (rowExpressions == null)
		{
			rowExpressions = new ArrayList<String>();
		}
		return rowExpressions;
	}

	/**
	 * Set the value of the RowExpressions attribute.
	 * 
	 * @param aRowExpressions
	 *            List
	 */
	public void setRowExpressions(List<String> aRowExpressions)
	{
		rowExpressions = aRowExpressions;
	}

	/**
	 * Get the value of the Measures attribute.
	 * 
	 * @return The value as a List
	 */
	public List<String> getMeasures()
	{
		if (measures == null)
		{
			measures = new ArrayList<String>();
		}
		return measures;
	}

	/**
	 * Set the value of the Measures attribute.
	 * 
	 * @param aMeasures
	 *            List
	 */
	public void setMeasures(List<String> aMeasures)
	{
		measures = aMeasures;
	}

	@Override
	public String getType()
	{
		return ContentDirectiveTypeEnum.PIVOT_LIST.getName();
	}

	@Override
	public ContentDirectiveTypeEnum getEnumType()
	{
		return ContentDirectiveTypeEnum.PIVOT_LIST;
	}

	@Override
	public ContentLocator getTarget()
	{
		return new ContentLocator(containerXpath);
	}

	/**
	 * Apply the directive to a CrnReport object: the list is replaced by a
	 * crosstab built from the column, row and measure expressions.
	 * 
	 * @param aReport
	 *            CrnReport
	 * @return always true
	 */
	@Override
	public boolean applyToReport(CrnReport aReport)
	{
		// Get the list's query
		CrnList list = aReport.getListObject(containerXpath);
		// The query name is taken before the list is removed. The new crosstab refers to this same
		// query, and every data item is looked up in it.
		String listQuery = list.getQueryName();

		Element listElement = list.getElement();


		// Replace the list with a new crosstab in the same parent
		Element listParent = listElement.getParent();

		// The list is removed first. The crosstab is then appended as the parent's last child, so
		// its position among the siblings can differ from where the list was.
		listParent.remove(listElement);


		Element crosstabElement = listParent.addElement("crosstab");
		// Each addElement call returns the new child, so crosstabElement itself stays the
		// crosstab. The name is always "Crosstab1".
		crosstabElement.addAttribute("refQuery", listQuery).addAttribute("horizontalPagination","true")
			.addAttribute("name","Crosstab1")
			.addElement("crosstabCorner")
			.addElement("contents");

		String crosstabXPath = crosstabElement.getUniquePath();

		// Get the list items as column display names along the crosstab's
		// columns plus add values
		for (String column : getColumnExpressions())
		{
			// get the list column's expression
			String expression = aReport.getQueryDataItem(listQuery, column).getExpression();
			// The expression is copied from the list's query data item of the same name. Each name
			// must exist in that query.
			CrnCrosstab crosstabObject = aReport.getCrosstabObject(crosstabXPath);
			crosstabObject.addNewCrosstabColumnToList(column, expression);
		}


		// Get the list items as row display names along the crosstab's rows
		// plus add values
		for (String row : getRowExpressions())
		{

			// get the list row's expression
			String expression = aReport.getQueryDataItem(listQuery, row).getExpression();
			CrnCrosstab crosstabObject = aReport.getCrosstabObject(crosstabXPath);
			crosstabObject.addNewCrosstabRowToList(row, expression);
		}

		// Set the measure items as the crosstab's default measure
		for (String measure : getMeasures())
		{
			// Measures are applied after columns and rows, once per entry in list order.
			QueryDataItem dataItem = aReport.getQueryDataItem(listQuery, measure);
			String expression = dataItem.getExpression();
			CrnCrosstab crosstabObject = aReport.getCrosstabObject(crosstabXPath);
			crosstabObject.setDefaultMeasure(measure, expression);
		}

		// Failures surface only as exceptions; the result is never false.
		return true;
	}


	/**
	 * Get an element built from this class' persistent attributes
	 * @param aParent Branch 
	 * @return the new pivotList element
	 */
	@Override
	public Element toDomElement(Branch aParent)
	{
		// The getters are used here, so an unset list is written as an empty wrapper element
		// rather than omitted.
		Element pivotListRoot = aParent.addElement("pivotList")
				.addAttribute("container", containerXpath);
		Element columnExpRoot = pivotListRoot.addElement("columnExpressions");
		for (String eachGroupName : getColumnExpressions())
		{
			Element eachEl = columnExpRoot.addElement("expression");
			eachEl.setText(eachGroupName);
		}

		Element rowExpRoot = pivotListRoot.addElement("rowExpressions");
		for (String eachGroupName : getRowExpressions())
		{
			Element eachEl = rowExpRoot.addElement("expression");
			eachEl.setText(eachGroupName);
		}
		Element measureRoot = pivotListRoot.addElement("measures");
		for (String eachGroupName : getMeasures())
		{
			Element eachEl = measureRoot.addElement("expression");
			eachEl.setText(eachGroupName);
		}
		return pivotListRoot;
	}


	

	/**
	 * Container for this pivot directive
	 */
	private String containerXpath;

	/**
	 * Column display names to use in building the displays
	 */
	private List<String> columnExpressions;

	/**
	 * Row display names to use in building the display
	 */
	private List<String> rowExpressions;

	/**
	 * Measures to use for building the display
	 */
	private List<String> measures;


	private static final long serialVersionUID = 1L;
	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		PivotListDirective that = (PivotListDirective) o;

		if (columnExpressions != null ? !columnExpressions.equals(that.columnExpressions) : that.columnExpressions != null)
		{
			return false;
		}

		if (containerXpath != null ? !containerXpath.equals(that.containerXpath) : that.containerXpath != null)
		{
			return false;
		}

		if (measures != null ? !measures.equals(that.measures) : that.measures != null)
		{
			return false;
		}

		if (rowExpressions != null ? !rowExpressions.equals(that.rowExpressions) : that.rowExpressions != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int result;
		// Combines the same four fields as equals, in the same order.
		result = (containerXpath != null ? containerXpath.hashCode() : 0);
		result = 31 * result + (columnExpressions != null ? columnExpressions.hashCode() : 0);
		result = 31 * result + (rowExpressions != null ? rowExpressions.hashCode() : 0);
		result = 31 * result + (measures != null ? measures.hashCode() : 0);
		return result;
	}

}
