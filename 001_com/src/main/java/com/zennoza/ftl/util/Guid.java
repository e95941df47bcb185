/*
 * Wraps the text of a random UUID, 36 characters of hex digits and hyphens; two Guids are equal
 * when that text matches.
 */
package com.zennoza.ftl.util;

import java.io.Serializable;
import java.util.UUID;

/**
 * A globally unique id; its text form is safe in names.
 */
public class Guid implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String value;

	private Guid(String aValue) {
		value = aValue;
	}

	public static Guid createGuid() {
		return new Guid(UUID.randomUUID().toString());
	}

	/**
	 * value is never null, since only createGuid constructs instances.
	 */
	public boolean equals(Object anObject) {
		return (anObject instanceof Guid) && value.equals(((Guid) anObject).value);
	}

	public int hashCode() {
		return value.hashCode();
	}

	public String toString() {
		return value;
	}
}
