/*
 * Composite node for a member element in the DMR metadata tree. createInstance reads _path and
 * _ref directly, skipping initializeBaseAttributes, and stores the level and member identifiers as
 * plain strings. It then lets the inherited defaultParseChildElements add nested nodes. accept
 * visits this node first and then its children.
 */
package com.zennoza.rcl.crn.metadata;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Represents the <code>&lt;member&gt;</code> element for DMR metadata.
 * 
 */
public class Member extends CompositeMetaDataNode
{
	private static final Log log = LogFactory.getLog(Member.class);
	
	static final String ELEMENT_NAME = "member";

	private String levelLabel;
	private String levelUniqueName;
	private String memberCaption;
	/**
	 * Kept as text; nothing here parses it as a number.
	 */
	private String levelNumber;
	private String memberUniqueName;
	private String parentUniqueName;
	
	/**
	 * creates a new instance WITHOUT initializing it
	 */
	public Member(String aName)
	{
		super(aName);
	}
	
	/**
	 * Parses the supplied <code>anElement</code> and returns a new instance of <code>Member</code>.
	 * 
	 * @param anElement
	 */
	public static Member createInstance(Element anElement)
	{
		if (!ELEMENT_NAME.equals(anElement.getName()))
		{
			throw new IllegalArgumentException("I only accept elements of type <" + ELEMENT_NAME + ">, you supplied [" + anElement.getName() + "]");
		}
		Member newInstance = new Member(ELEMENT_NAME);		
		// dom4j's attribute returns null when the attribute is absent, so a member without _path
		// or _ref fails with NullPointerException. The remaining attributes just become null.
		newInstance.setPath(anElement.attribute("_path").getValue());
		newInstance.setReference(anElement.attribute("_ref").getValue());
		newInstance.setLevelLabel(anElement.attributeValue("levelLabel"));
		newInstance.setLevelNumber(anElement.attributeValue("levelNumber"));
		newInstance.setLevelUniqueName(anElement.attributeValue("levelUniqueName"));
		newInstance.setMemberUniqueName(anElement.attributeValue("memberUniqueName"));
		newInstance.setParentUniqueName(anElement.attributeValue("parentUniqueName"));
		newInstance.setMemberCaption(anElement.attributeValue("memberCaption"));
		// Runs after this member's own attributes are set, so child parsing sees a fully populated
		// parent.
		newInstance.defaultParseChildElements(anElement);
		return newInstance;
	}
	
	public void accept(IPackageMetaDataVisitor aVisitor)
	{
		aVisitor.visit(this);
		// The visitor sees the member before its children, giving a pre-order walk.
		super.visitChildren(aVisitor);		
	}

	public int getType()
	{
		return IPackageMetaDataNode.NodeType.Member;
	}

	public String getLevelLabel()
	{
		return levelLabel;
	}

	public void setLevelLabel(String aLevelLabel)
	{
		levelLabel = aLevelLabel;
	}

	public String getLevelUniqueName()
	{
		return levelUniqueName;
	}

	public void setLevelUniqueName(String aLevelUniqueName)
	{
		levelUniqueName = aLevelUniqueName;
	}

	public String getMemberCaption()
	{
		return memberCaption;
	}

	public void setMemberCaption(String aMemberCaption)
	{
		memberCaption = aMemberCaption;
	}

	public String getLevelNumber()
	{
		return levelNumber;
	}

	public void setLevelNumber(String aLevelNumber)
	{
		levelNumber = aLevelNumber;
	}

	public String getMemberUniqueName()
	{
		return memberUniqueName;
	}

	public void setMemberUniqueName(String aMemberUniqueName)
	{
		memberUniqueName = aMemberUniqueName;
	}

	public String getParentUniqueName()
	{
		return parentUniqueName;
	}

	public void setParentUniqueName(String aParentUniqueName)
	{
		parentUniqueName = aParentUniqueName;
	}
}
