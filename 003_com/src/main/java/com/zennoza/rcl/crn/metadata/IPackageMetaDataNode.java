package com.zennoza.rcl.crn.metadata;

import java.io.Serializable;
import java.util.Collection;

/**
 * Describes a node in the DMR metadata tree.
 * 
 */
public interface IPackageMetaDataNode extends Serializable
{
	public String getReference();
	
	public String getPath();
	
	public String getName();
	
	public String getDescription();
	
	public String getDataType();
	
	public String getScreenTip();	
	
	/**
	 * returns a collection of {@link IPackageMetaDataNode} objects.
	 */
	public Collection getChildren();
	
	public void accept(IPackageMetaDataVisitor aVisitor);
	
	public CompositeMetaDataNode getParent();
	
	public void setParent(CompositeMetaDataNode aParent);
	
	public int getType();
	
	public boolean isComposite();
	
	public boolean isQueryItem();
	
	public boolean isQuerySubject();
	
	public boolean isFolder();
	
	public boolean isQueryItemFolder();
	
	public boolean isFilter();	
	
	/**
	 * returns the zero based order in which this node was visited (i.e. the order where a visitor would traverse this node).
	 */
	public int getTraversalOrder();
	
	/**
	 * These are the int codes returned by getType. They are not unique: Level shares 6 with
	 * Hierarchy. Use the isX methods or the concrete type when the codes collide.
	 */
	public interface NodeType
	{
		public static final int QueryItem = 0;
		public static final int QuerySubject = 1;
		public static final int Folder = 2;
		public static final int QueryItemFolder = 3;
		public static final int Filter = 4;
		public static final int Dimension = 5;
		public static final int Hierarchy = 6;
		public static final int Level = 6; //same value as Hierarchy
		public static final int Measure = 7;
		public static final int MeasureFolder = 8;
		public static final int Member = 9;
	}
}
