/*
 * Holds a format name and its attribute text and renders them as a single self-closing format XML
 * element.
 */
package com.zennoza.rcl.crn;

public class FormatDirective {
	private String name;
	private String attributes;

	FormatDirective() {
	}

	public FormatDirective(String aName, String aAttributes) {
		name = aName;
		attributes = aAttributes;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String aAttributes) {
		attributes = aAttributes;
	}

	/**
	 * Both values are concatenated as they are, so a null field appears as the text null inside
	 * the attribute.
	 */
	public String toXml() {
		return "<format name=\"" + name + "\" attributes=\"" + attributes + "\"/>";
	}
}
