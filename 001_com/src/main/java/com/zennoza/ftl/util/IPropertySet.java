package com.zennoza.ftl.util;

import java.util.Map;

/**
 * A named set of properties, iterated in the order they were added. Adding a property under an
 * existing name replaces it.
 */
public interface IPropertySet extends Iterable<IProperty> {

	/**
	 * @return this set, so calls can be chained
	 */
	IPropertySet addProperty(String aName, String aValue);

	IPropertySet addProperty(String aName, String[] aValues);

	IPropertySet addObjectProperty(String aName, Object aValue);

	/**
	 * @return the property, null if there is none of that name
	 */
	IProperty getProperty(String aName);

	boolean containsProperty(String aName);

	/**
	 * @return the properties by name
	 */
	Map<String, IProperty> getProperties();
}
