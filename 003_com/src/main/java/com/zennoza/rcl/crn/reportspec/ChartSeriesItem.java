package com.zennoza.rcl.crn.reportspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

public class ChartSeriesItem 
{
	private String type;
	private ArrayList<ChartNode> chartNodes = new ArrayList<ChartNode>();
	
	/* ctor
	 * The constructor creates a list of ChartNode objects
	 * 
	 * @param anElement - the chartSeriesItem element
	 */
	public ChartSeriesItem(Element anElement)
	{
		// The type is taken from the name of this element.
		type = anElement.getName();
		
		List<Element> nodes = anElement.selectNodes("chartNodes/chartNode");
		
		for(Element node:nodes)
		{
			chartNodes.add(new ChartNode(node));
		}
	}
    
	public String getType() { return type; }
	
	public List<ChartNode> getSeriesNodes() { return chartNodes; }
}
