package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Represents the <code>&lt;hierarchy&gt;</code> element for DMR metadata.
 *  
 */
public class Hierarchy extends CompositeMetaDataNode
{
	@SuppressWarnings("unused")
	private static final Log log = LogFactory.getLog(Hierarchy.class);
	
	static final String ELEMENT_NAME = "hierarchy";
	
	/**
	 * creates a new instance WITHOUT initializing it
	 */
	public Hierarchy(String aName)
	{
		super(aName);
	}
	
	/**
	 * Parses the supplied <code>anElement</code> and returns a new instance of <code>Hierarchy</code>.
	 * 
	 * @param anElement
	 */
	public static Hierarchy createInstance(Element anElement)
	{
		// Throws for any element that is not <hierarchy>.
		if (!ELEMENT_NAME.equals(anElement.getName()))
		{
			throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]");
		}
		Hierarchy newInstance = new Hierarchy(ELEMENT_NAME);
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
		return IPackageMetaDataNode.NodeType.Folder;
	}
	
	public void accept(IPackageMetaDataVisitor aVisitor)
	{
		// The visitor sees the hierarchy before any of its children.
		aVisitor.visit(this);
		super.visitChildren(aVisitor);		
	}
}
