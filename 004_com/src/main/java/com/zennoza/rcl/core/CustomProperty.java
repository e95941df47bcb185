/*
 * A key and value that keep a link to the content node they belong to; the link is left out of
 * XML, so a written property carries only its key and value.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A key and value set on a content node.
 */
@XmlRootElement
public class CustomProperty implements Serializable
{
	private AbstractContentNode node;
	private String key;
	private String value;

	public CustomProperty()
	{
	}

	public CustomProperty(AbstractContentNode aNode, String aKey, String aValue)
	{
		node = aNode;
		key = aKey;
		value = aValue;
	}

	/**
	 * Without this, JAXB would also try to write the owning node inside each of its properties.
	 */
	@XmlTransient
	public AbstractContentNode getNode()
	{
		return node;
	}

	public void setNode(AbstractContentNode aNode)
	{
		node = aNode;
	}

	public String getKey()
	{
		return key;
	}

	public void setKey(String aKey)
	{
		key = aKey;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String aValue)
	{
		value = aValue;
	}
}
