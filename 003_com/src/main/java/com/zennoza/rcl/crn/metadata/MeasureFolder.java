package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Represents the <code>measureFolder</code> element for DMR metadata.
 * 
 */
public class MeasureFolder extends CompositeMetaDataNode
{
	private static final Log log = LogFactory.getLog(MeasureFolder.class);
	
	static final String ELEMENT_NAME = "measureFolder";
	
	/**
	 * creates a new instance WITHOUT initializing it
	 */
	public MeasureFolder(String aName)
	{
		super(aName);
	}
	
	/**
	 * Parses the supplied <code>anElement</code> and returns a new instance of <code>MeasureFolder</code>.
	 * 
	 * @param anElement
	 */
	public static MeasureFolder createInstance(Element anElement)
	{
		// Throws for any element that is not <measureFolder>.
		if (!ELEMENT_NAME.equals(anElement.getName()))
		{
			throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]");
		}
		MeasureFolder newInstance = new MeasureFolder(ELEMENT_NAME);
		newInstance.initializeBaseAttributes(anElement);
		// Unlike Hierarchy and Level, no implied member folder is added. Children come only from
		// the element.
		newInstance.defaultParseChildElements(anElement);
		return newInstance;
	}	

	public int getType()
	{
		return IPackageMetaDataNode.NodeType.MeasureFolder;
	}
	
	public void accept(IPackageMetaDataVisitor aVisitor)
	{
		// The visitor sees the folder before its children.
		aVisitor.visit(this);
		super.visitChildren(aVisitor);
	}
}
