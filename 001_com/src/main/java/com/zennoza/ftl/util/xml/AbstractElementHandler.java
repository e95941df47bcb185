package com.zennoza.ftl.util.xml;

import org.dom4j.Element;

/**
 * Attribute helpers for dom4j element handlers.
 */
public abstract class AbstractElementHandler {

	/**
	 * @return the attribute as an Integer, null when it is absent and not required
	 * @throws IllegalArgumentException
	 *             when a required attribute is absent
	 * @throws NumberFormatException
	 *             when the attribute is not a number
	 */
	protected Integer getIntegerAttribute(Element anElement, String anAttributeName, boolean aRequired) {
		String value = anElement.attributeValue(anAttributeName);
		if (value == null || value.trim().length() == 0) {
			if (aRequired) {
				throw new IllegalArgumentException("attribute [" + anAttributeName + "] is required on element [" + anElement.getName() + "]");
			}
			return null;
		}
		return Integer.valueOf(value.trim());
	}
}
