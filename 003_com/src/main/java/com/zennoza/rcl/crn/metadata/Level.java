package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Represents the <code>&lt;level&gt;</code> element for DMR metadata.
 *  
 */
public class Level extends CompositeMetaDataNode
{
	@SuppressWarnings("unused")
	private static final Log log = LogFactory.getLog(Level.class);
	
	static final String ELEMENT_NAME = "level";
	
	/**
	 * creates a new instance WITHOUT initializing it
	 */
	public Level(String aName)
	{
		super(aName);
	}
	
	/**
	 * Parses the supplied <code>anElement</code> and returns a new instance of <code>Level</code>.
	 * 
	 * @param anElement
	 */
	public static Level createInstance(Element anElement)
	{
		// Throws for any element that is not <level>.
		if (!ELEMENT_NAME.equals(anElement.getName()))
		{
			throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]");
		}
		Level newInstance = new Level(ELEMENT_NAME);
		newInstance.initializeBaseAttributes(anElement);
		// The implied member folder is added before the parsed children, so it is always the first
		// child.
		newInstance.createImpliedMemberFolder();
		newInstance.defaultParseChildElements(anElement);
		return newInstance;
	}
	
	private void createImpliedMemberFolder()
	{
		addChildNode(MemberFolder.createInstance(this));
	}

	public int getType()
	{
		// This code equals NodeType.Hierarchy, so it cannot tell a Level from a Hierarchy.
		return IPackageMetaDataNode.NodeType.Level;
	}
	
	public void accept(IPackageMetaDataVisitor aVisitor)
	{
		// The visitor sees the level before any of its children.
		aVisitor.visit(this);
		super.visitChildren(aVisitor);		
	}
}
