package com.zennoza.ftl.cmdline;

/**
 * A command line option taking a text value.
 */
public class StringCmdLineArg {

	private String name;
	private String value;
	private String description;

	StringCmdLineArg(String aName, String aDefaultValue, String aDescription) {
		name = aName;
		value = aDefaultValue;
		description = aDescription;
	}

	/**
	 * @return the value given on the command line, else the default
	 */
	public String getValue() {
		return value;
	}

	void setValue(String aValue) {
		value = aValue;
	}

	String getName() {
		return name;
	}

	String getDescription() {
		return description;
	}
}
