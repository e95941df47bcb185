/*
 * Keeps the cells in order and turns them into a tableRow element that wraps a tableCells element,
 * with one child per cell in list order.
 */
package com.zennoza.rcl.crn.reportspec.table;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class TableRow
{
	private ArrayList<TableCell> cells = new ArrayList<TableCell>();

	
	public void addCell(TableCell aTableCell)
	{
		this.cells.add(aTableCell);
	}
	
	public void addCell(int aColumnIndex, TableCell aTableCell)
	{
		// The index must be between 0 and the current cell count.
		this.cells.add(aColumnIndex, aTableCell);
	}
	
	public Element toXMLElement()
	{
		Element root = new DefaultElement("tableRow");
		
		Element tableCells = new DefaultElement("tableCells");
		root.add(tableCells);
		
		for(TableCell cell: cells)
		{
			tableCells.add(cell.toXMLElement());
		}

		return root;
	}
}
