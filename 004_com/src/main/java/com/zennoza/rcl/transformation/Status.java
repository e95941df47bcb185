package com.zennoza.rcl.transformation;

/**
 * The states of a transformation request. Each value is the constant's name.
 */
public enum Status implements StringValuedEnum
{
	WAITING("WAITING"),
	EXECUTING("EXECUTING"),
	COMPLETED("COMPLETED"),
	FAILED("FAILED"),
	CANCELLED("CANCELLED");

	private final String value;

	Status(String aValue)
	{
		this.value = aValue;
	}

	public String getValue()
	{
		return value;
	}
}
