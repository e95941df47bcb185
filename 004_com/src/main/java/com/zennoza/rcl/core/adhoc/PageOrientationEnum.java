/*
 * Defines the two page orientations of a wizard report, each a name plus an int value;
 * StudioReport writes getName() into its XML and reads that name back through parseFromName.
 */
package com.zennoza.rcl.core.adhoc;

import com.zennoza.ftl.util.AbstractEnum;

public class PageOrientationEnum  extends AbstractEnum {

	private static final long serialVersionUID = 1L;

	public static final PageOrientationEnum PORTRAIT = new PageOrientationEnum("PORTRAIT", 0);

	public static final PageOrientationEnum LANDSCAPE = new PageOrientationEnum("LANDSCAPE", 1);

	public PageOrientationEnum(String aName, int aIntValue) {
		super(aName, aIntValue);
	}

	public static String toJsObject() {
		return LANDSCAPE.getDefaultJsObject();
	}

	public static PageOrientationEnum parseFromName(String aName) {
		// Calls the inherited lookup helper through the LANDSCAPE instance and casts its result
		// back to this type.
		return (PageOrientationEnum) LANDSCAPE.defaultParseFromName(aName);
	}

	public static PageOrientationEnum parseFromValue(int aValue) {
		return (PageOrientationEnum) LANDSCAPE.defaultParseFromValue(aValue);
	}

}
