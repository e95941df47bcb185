package com.zennoza.ftl.util.dao;

import java.util.Map;

/**
 * The named inputs a DAO is constructed from.
 */
public class DaoCreationContext {

	private Map properties;

	public DaoCreationContext(Map aProperties) {
		properties = aProperties;
	}

	/**
	 * @throws IllegalArgumentException
	 *             when the property is not given
	 */
	public Object getRequiredProperty(String aName) {
		Object value = properties.get(aName);
		if (value == null) {
			throw new IllegalArgumentException("required property [" + aName + "] is missing from the dao creation context");
		}
		return value;
	}
}
