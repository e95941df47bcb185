package com.zennoza.rcl.base;

/**
 * The property that a DelegatePropertySetSupport creates: it has no link back to an owner.
 */
public class BasicProperty extends AbstractProperty
{
	public BasicProperty()
	{
	}

	public BasicProperty(String aName, String aValue, String aLabelProperty, boolean aRequired)
	{
		super(aName, aValue, aLabelProperty, aRequired);
	}
}
