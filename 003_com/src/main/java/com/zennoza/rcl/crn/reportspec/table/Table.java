/*
 * Builds a table as an ordered list of rows of cells and turns it into a dom4j tree: a table
 * element with an optional style element, then a tableRows element holding one child per row. The
 * addCell overloads that take raw XML or a CSS string first wrap them in CellContents and
 * CrnStyle, then hand the cell to addCell(TableCell). Cells can go onto the last row or into a row
 * and column by index, so a row must exist before cells are appended without an index.
 */
package com.zennoza.rcl.crn.reportspec.table;

import com.zennoza.rcl.crn.reportspec.style.CrnStyle;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/*
 * This class represents the following xml definition:
 * 
 * <table>
 *	<tableRows>
 *	<tableRow>
 *
 * 
 */
public class Table
{
	/**
	 * Stays null until applyStyle is called, and then toXMLElement writes no style element.
	 */
	private CrnStyle style;
	
	private ArrayList<TableRow> rows = new ArrayList<TableRow>();
	
	public void applyStyle(CrnStyle aStyle)
	{
		this.style = aStyle;
	}
	
	public void addRow()
	{
		rows.add(new TableRow());
	}
	
	public void addRow(TableRow aRow)
	{
		rows.add(aRow);
	}
	
	public void addRow(int aRowIndex, TableRow aRow)
	{
		this.rows.add(aRowIndex, aRow);
	}
	
	/*
	 * Create a simple TableCell and add it as the last object to the last row in the table.
	 */
	public TableCell addCell()
	{
		TableCell cell = new TableCell();
		this.addCell(cell);
		return cell;
	}
	
	/*
	 * Create a simple TableCell and add it as the last object to the last row in the table.
	 */
	public TableCell addCell(String aCssStyleString)
	{
		TableCell cell = new TableCell();
		cell.setStyle(new CrnStyle(aCssStyleString, null));
		this.addCell(cell);
		return cell;
	}
	
	public TableCell addCell(CellContents aContents, String aCssStyleString)
	{
		TableCell cell = new TableCell(aContents, new CrnStyle(aCssStyleString, null));
		this.addCell(cell);
		return cell;
	}
	
	public TableCell addCell(Element aContentXml)
	{
		CellContents content = new CellContents();
		// The given element becomes the only child of a new contents root.
		content.contentRoot.add(aContentXml);
		TableCell cell = new TableCell(content);
		this.addCell(cell);
		return cell;
	}
	
	public TableCell addCell(Element aContentXml, String aCssStyleString)
	{
		CellContents content = new CellContents();
		content.contentRoot.add(aContentXml);
		TableCell cell = new TableCell(content, new CrnStyle(aCssStyleString, null));
		this.addCell(cell);
		return cell;
	}
	
	public void addCell(TableCell aTableCell)
	{
		// This takes the last row, so with no rows get(-1) throws IndexOutOfBoundsException; call
		// addRow first.
		TableRow row = this.rows.get(this.rows.size() - 1);
		row.addCell(aTableCell);
	}
	
	public void addCell(int aRowIndex, TableCell aTableCell)
	{
		TableRow row;
		// An index at or past the row count inserts a new row, but ArrayList.add accepts only an
		// index equal to the size: with 2 rows, index 2 works and index 5 throws.
		if (this.rows.size() <= aRowIndex)
		{
			row = new TableRow();
			this.rows.add(aRowIndex, row);
		}
		else
		{
			row = this.rows.get(aRowIndex);
		}
		row.addCell(aTableCell);
	}
	
	public void addCell(int aRowIndex, int aColumnIndex, TableCell aTableCell)
	{
		TableRow row;
		if (this.rows.size() <= aRowIndex)
		{
			row = new TableRow();
			this.rows.add(aRowIndex, row);
		}
		else
		{
			row = this.rows.get(aRowIndex);
		}
		// The column index follows the same ArrayList insertion rule inside the row.
		row.addCell(aColumnIndex, aTableCell);
	}

	public Element toXMLElement()
	{
		Element root = new DefaultElement("table");
		
		// The style comes before tableRows in the output.
		if (this.style != null)
		{
			root.add(this.style.toXMLElement());
		}
		
		Element rowsElement = new DefaultElement("tableRows");
		for(TableRow row: rows)
		{
			rowsElement.add(row.toXMLElement());
		}
		root.add(rowsElement);
		
		return root;
	}
}
