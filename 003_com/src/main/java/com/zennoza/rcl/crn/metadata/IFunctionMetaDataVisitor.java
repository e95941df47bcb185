package com.zennoza.rcl.crn.metadata;

/**
 * The visitor interface follows the gang of four pattern "Visitor",
 * where different visitors can be implemented on the same hierarchy of elements.
 * 
 * @see IFunctionMetaDataNode
 * 
 */
public interface IFunctionMetaDataVisitor
{
	/**
	 * One overload per concrete node type. Each node's accept calls the matching one.
	 */
	public void visit(FunctionGroup aGroup);
	public void visit(Function aFunction);
}
