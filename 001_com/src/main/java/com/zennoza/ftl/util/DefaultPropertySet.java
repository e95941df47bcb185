/*
 * Keeps named properties in insertion order, each a Property holding either string values or one
 * object value. The add methods return this so calls can be chained, and getProperties and
 * iterator expose the live map rather than a copy.
 */
package com.zennoza.ftl.util;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IPropertySet kept in a LinkedHashMap.
 */
public class DefaultPropertySet implements IPropertySet, Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private Map<String, IProperty> properties = new LinkedHashMap<String, IProperty>();

	public DefaultPropertySet(String aName) {
		this.name = aName;
	}

	public IPropertySet addProperty(String aName, String aValue) {
		return addProperty(aName, new String[] { aValue });
	}

	public IPropertySet addProperty(String aName, String[] aValues) {
		// Adding an existing name replaces the property but keeps its original position in
		// iteration order.
		properties.put(aName, new Property(aName, aValues, null));
		return this;
	}

	public IPropertySet addObjectProperty(String aName, Object aValue) {
		properties.put(aName, new Property(aName, null, aValue));
		return this;
	}

	public IProperty getProperty(String aName) {
		return properties.get(aName);
	}

	public boolean containsProperty(String aName) {
		return properties.containsKey(aName);
	}

	public Map<String, IProperty> getProperties() {
		return properties;
	}

	public Iterator<IProperty> iterator() {
		return properties.values().iterator();
	}

	public String toString() {
		// Prints as the name followed by the properties, e.g. "opts[a=[x, y], b=42]".
		return name + properties.values();
	}

	private static class Property implements IProperty, Serializable {
		private static final long serialVersionUID = 1L;

		private String name;
		private String[] values;
		private Object objectValue;

		Property(String aName, String[] aValues, Object anObjectValue) {
			name = aName;
			values = aValues;
			objectValue = anObjectValue;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			// Falls back from the first string value to the object's toString, then to null; an
			// empty values array with no object gives null.
			return (values != null && values.length > 0) ? values[0] : (objectValue != null ? objectValue.toString() : null);
		}

		public String[] getValues() {
			return values;
		}

		public Object getObjectValue() {
			// A string property yields its first value here, so callers get an object for either
			// kind.
			return objectValue != null ? objectValue : getValue();
		}

		public String toString() {
			return name + "=" + (values != null ? Arrays.asList(values).toString() : String.valueOf(objectValue));
		}
	}
}
