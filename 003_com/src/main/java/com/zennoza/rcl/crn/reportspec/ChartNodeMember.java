/*
 * Reads one chart node member element: its refDataItem attribute, plus a label source name and a
 * label value taken from the first element under chartContents/chartTextItem/dataSource.
 */
package com.zennoza.rcl.crn.reportspec;

import org.dom4j.Element;

public class ChartNodeMember
{
	private String refDataItem;
	private String labelDataSource;
	private String label;
	/*
	 * Protected constructor
	 * 
	 * @param anElement - a chartNodeMember element
	 */
	protected ChartNodeMember(Element anElement)
	{
		refDataItem = anElement.attributeValue("refDataItem");
		
		Element e = (Element)anElement.selectSingleNode("chartContents/chartTextItem/dataSource/*");
		
		// Without that element, the label source and the label both stay null.
		if (e != null)
		{
			// Save the label data source
			labelDataSource = e.getName();
			
			// For the two data-item sources the label is the item name in refDataItem; any other
			// source uses the element's text.
			if (labelDataSource.equals("dataItemValue") || labelDataSource.equals("dataItemLabel"))
				label = e.attributeValue("refDataItem");
			else
				label = e.getText();
			
		}
	}
	
	// getters
	public String getRefDataItem() { return refDataItem; }
	public String getLabelDataSource() { return labelDataSource; }
	public String getLabel() { return label; }
}
