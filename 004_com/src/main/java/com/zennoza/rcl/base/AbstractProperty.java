package com.zennoza.rcl.base;

import java.io.Serializable;

/**
 * A named string value of a property set, with an optional label property and a required flag.
 * Subclasses add the link back to the set that owns them.
 */
public abstract class AbstractProperty implements IPersistentProperty, Serializable
{
	private Long id;
	private String name;
	private String value;
	private String labelProperty;
	private boolean required;

	protected AbstractProperty()
	{
	}

	protected AbstractProperty(String aName, String aValue, String aLabelProperty, boolean aRequired)
	{
		name = aName;
		value = aValue;
		labelProperty = aLabelProperty;
		required = aRequired;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		id = aId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String aValue)
	{
		value = aValue;
	}

	public String getLabelProperty()
	{
		return labelProperty;
	}

	public void setLabelProperty(String aLabelProperty)
	{
		labelProperty = aLabelProperty;
	}

	public boolean isRequired()
	{
		return required;
	}

	public void setRequired(boolean aRequired)
	{
		required = aRequired;
	}
}
