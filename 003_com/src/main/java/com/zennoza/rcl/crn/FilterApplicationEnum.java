/*
 * Defines two named, numbered constants that say whether a filter applies before or after
 * aggregation. The static toJsObject and parse methods reach the inherited AbstractEnum helpers
 * through the BEFORE_AGGREGATION instance.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

public class FilterApplicationEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final FilterApplicationEnum BEFORE_AGGREGATION = new FilterApplicationEnum("BEFORE_AGGREGATION", 0);
	public static final FilterApplicationEnum AFTER_AGGREGATION = new FilterApplicationEnum("AFTER_AGGREGATION", 1);

   public FilterApplicationEnum(String aName, int aIntValue) {
		super(aName, aIntValue);
	}

	public static String toJsObject() {
		return BEFORE_AGGREGATION.getDefaultJsObject();
	}

	/**
	 * The cast assumes the inherited lookup returns only constants of this class, which holds for
	 * the two declared here.
	 */
	public static FilterApplicationEnum parseFromName(String aName) {
		return (FilterApplicationEnum) BEFORE_AGGREGATION.defaultParseFromName(aName);
	}

	public static FilterApplicationEnum parseFromValue(int aValue) {
		return (FilterApplicationEnum) BEFORE_AGGREGATION.defaultParseFromValue(aValue);
	}
}
