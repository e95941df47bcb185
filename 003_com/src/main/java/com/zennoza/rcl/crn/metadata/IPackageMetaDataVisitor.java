package com.zennoza.rcl.crn.metadata;

/**
 * The visitor interface follows the gang of four pattern "Visitor",
 * where different visitors can be implemented on the same hierarchy of elements.
 * 
 * @see IPackageMetaDataNode
 * 
 */
public interface IPackageMetaDataVisitor
{
	/**
	 * One overload per concrete node type. Composite nodes such as Hierarchy, Level, MeasureFolder
	 * and Member call visit(this) and then visitChildren.
	 */
	public void visit(MetaDataFolder aFolder);
	public void visit(QuerySubject aQuerySubject);
	public void visit(QueryItem aQueryItem);
	public void visit(QueryItemFolder aQueryItemFolder);
	public void visit(Filter aFilter);
	public void visit(Calculation aCalculation);
	
	public void visit(Dimension aDimension);
	public void visit(Hierarchy aHierarchy);
	public void visit(Level aLevel);
	public void visit(Measure aMeasure);	
	public void visit(MeasureFolder aMeasureFolder);
	public void visit(Member aMember);
	public void visit(MemberFolder aMemberFolder);
	
	/**
	 * The control hooks below are used during child traversal rather than per-type visiting.
	 */
	public void adjustDepth(int aDepth);
	
	public boolean isCancelled();
	
	public boolean shouldRecurse(IPackageMetaDataNode aNode);
}
