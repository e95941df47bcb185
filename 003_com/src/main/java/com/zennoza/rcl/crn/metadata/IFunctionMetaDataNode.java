package com.zennoza.rcl.crn.metadata;

/**
 * Describes a node (i.e. {@link Function} or {@link FunctionGroup}) in the function metadata tree. 
 * 
 */
public interface IFunctionMetaDataNode
{	
	public String getName();
	
	public void accept(IFunctionMetaDataVisitor aVisitor);
	
	/**
	 * getNodeByPath checks this before casting a node to FunctionGroup.
	 */
	public boolean isFunctionGroup();
	
	public boolean isFunction();
	
	/**
	 * returns the zero based order in which this node was visited (i.e. the order where a visitor would traverse this node).
	 */
	public int getTraversalOrder();
	
	/**
	 * The parent group that contains this node.
	 */
	public FunctionGroup getParent();	
}
