package com.zennoza.rcl.crn.reportspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/**
 * A chart node built from its chartNodeMember children, plus nested chartNode elements parsed
 * recursively into a tree.
 */
public class ChartNode
{
	private ArrayList<ChartNodeMember> members = new ArrayList<ChartNodeMember>();
	private ArrayList<ChartNode> nestedNodes = new ArrayList<ChartNode>();			// a list of ChartNode
	
	/* ctor
	 * The constructor creates a list of ChartNodeMember objects, and a list of ChartNode objects.
	 * 
	 * @param anElement - a ChartNode Element
	 */
	public ChartNode(Element anElement)
	{
	    List<Element> elementList = anElement.selectNodes("chartNodeMembers/chartNodeMember");
	   	    	    
	    // Fill the list with ChartNodeMember objects
	    for( Element memberElement:elementList )
	    {
	    	members.add(new ChartNodeMember(memberElement));
	    }
	    
	    // Fill the list with ChartNode objects
	    elementList = anElement.selectNodes("chartNestedNodes/chartNode");
	    for( Element nodeElement:elementList )
	    {
	    	nestedNodes.add(new ChartNode(nodeElement));
	    }
	    
	}

	public List<ChartNodeMember> getMembers()
	{
		return members;
	}
	
	public List<ChartNode> getNestedNodes()
	{
		return nestedNodes;
	}

	public boolean hasNestedNodes()
	{
		if (nestedNodes.size() > 0)
			return true;
		return false;
	}

	/* return - true, if this node (or any below) has a member which is not static,
	            otherwise, false 
	 */
	public boolean hasNonStaticMembers()
	{
		for (ChartNodeMember nodeMember : this.getMembers())
		{
			String dataSource = nodeMember.getLabelDataSource();
			// Each member must have a label data source, or this throws NullPointerException.
			// "dataItemLabel" and any other source count as static.
			if (dataSource.equals("dataItemValue"))
				return true;
			if (dataSource.equals("reportExpression"))
				return true;
			if (dataSource.equals("memberCaption"))
				return true;
		}
		
		// Recurses through the whole subtree and returns at the first non-static member found.
		for (ChartNode nestedNode : this.getNestedNodes())
		{
			if (nestedNode.hasNonStaticMembers())
				return true;
		}
		return false;
	}
}
