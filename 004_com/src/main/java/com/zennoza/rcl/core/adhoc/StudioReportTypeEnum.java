/*
 * Defines the single report type, CROSSTAB, named STUDIO_CROSSTAB; StudioReport throws
 * IllegalStateException for any other type when building its report specification.
 */
package com.zennoza.rcl.core.adhoc;

import com.zennoza.ftl.util.AbstractEnum;

public class StudioReportTypeEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final StudioReportTypeEnum CROSSTAB = new StudioReportTypeEnum("STUDIO_CROSSTAB", 0);

	public StudioReportTypeEnum(String aName, int aIntValue) {
		super(aName, aIntValue);
	}

	public static String toJsObject() {
		return CROSSTAB.getDefaultJsObject();
	}

	public static StudioReportTypeEnum parseFromName(String aName) {
		// Calls the inherited lookup helper through the CROSSTAB instance; StudioReport passes it
		// the reportType attribute read from wizard XML.
		return (StudioReportTypeEnum) CROSSTAB.defaultParseFromName(aName);
	}

	public static StudioReportTypeEnum parseFromValue(int aValue) {
		return (StudioReportTypeEnum) CROSSTAB.defaultParseFromValue(aValue);
	}

}
