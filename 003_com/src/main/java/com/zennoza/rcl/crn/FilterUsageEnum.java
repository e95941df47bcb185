/*
 * Defines named, numbered filter usage constants, each paired with the text used for it on the
 * report server side. The static helpers delegate to AbstractEnum through the REQUIRED instance,
 * and parseFromCrnValue adds a reverse lookup by that text.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

import org.apache.commons.collections.Predicate;

public class FilterUsageEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final FilterUsageEnum REQUIRED = new FilterUsageEnum("REQUIRED", 0, "required");
	public static final FilterUsageEnum OPTIONAL = new FilterUsageEnum("OPTIONAL", 1, "optional");
	/**
	 * DISABLED and PROHIBITED share the server text "prohibited", so a lookup of "prohibited"
	 * cannot tell them apart and returns whichever one findEnum matches.
	 */
	public static final FilterUsageEnum DISABLED = new FilterUsageEnum("DISABLED", 2, "prohibited");
	public static final FilterUsageEnum PROHIBITED = new FilterUsageEnum("PROHIBITED", 3, "prohibited");


	private String crnValue;

   public FilterUsageEnum(String aName, int aIntValue, String aCrnValue) {
		super(aName, aIntValue);
		crnValue = aCrnValue;
	}

	public static String toJsObject() {
		return REQUIRED.getDefaultJsObject();
	}

	public static FilterUsageEnum parseFromName(String aName) {
		return (FilterUsageEnum) REQUIRED.defaultParseFromName(aName);
	}

	public static FilterUsageEnum parseFromValue(int aValue) {
		return (FilterUsageEnum) REQUIRED.defaultParseFromValue(aValue);
	}

	/**
	 * Null returns null before the predicate is built, because the predicate calls equals on
	 * aCrnValue and would otherwise throw.
	 */
	public static FilterUsageEnum parseFromCrnValue(final String aCrnValue) {
		if (aCrnValue == null) {
			return null;
		}
		return (FilterUsageEnum) REQUIRED.findEnum(new Predicate() {
			@Override
			public boolean evaluate(Object anEnum) {
				return aCrnValue.equals(((FilterUsageEnum) anEnum).getCrnValue());
			}
		});
	}

	public String getCrnValue() {
		return crnValue;
	}
}
