package com.zennoza.ftl.util;

/**
 * A named property holding string values or a single object value.
 */
public interface IProperty {

	String getName();

	/**
	 * @return the first value, null if there is none
	 */
	String getValue();

	String[] getValues();

	Object getObjectValue();
}
