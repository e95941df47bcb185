/*
 * A type-safe enumeration of the ways a folder's contents can be categorized. Each constant
 * carries a display key, a name and an int value from 0 to 5. PresentationService picks a view
 * builder by comparing against these constants. parseFromName and parseFromValue both delegate
 * lookup to the inherited AbstractEnum routines through FLAT_VIEW.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.ftl.util.AbstractEnum;

public class ContentViewCategorizeByEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

    /**
     * The first constructor argument becomes the display value, the second is the name passed to
     * the superclass, and the third is its int value.
     */
    public static final ContentViewCategorizeByEnum FLAT_VIEW = new ContentViewCategorizeByEnum("button.categorizeBy.flatView", "FLAT_VIEW", 0);
    public static final ContentViewCategorizeByEnum BY_SOURCE_REPORT = new ContentViewCategorizeByEnum("button.categorizeBy.bySourceReport", "BY_SOURCE_REPORT", 1);
    public static final ContentViewCategorizeByEnum BY_PROMPT_TYPE = new ContentViewCategorizeByEnum("button.categorizeBy.byReportInputs", "BY_PROMPT_TYPE", 2);
    public static final ContentViewCategorizeByEnum BY_TYPE = new ContentViewCategorizeByEnum("button.categorizeBy.byReportType", "BY_TYPE", 3);
    public static final ContentViewCategorizeByEnum BY_USAGE_FREQUENCY = new ContentViewCategorizeByEnum("button.categorizeBy.byFrequencyOfUse", "BY_USAGE_FREQUENCY", 4);
    public static final ContentViewCategorizeByEnum OVERLAY_VIEW = new ContentViewCategorizeByEnum("button.categorizeBy.byPublicAndPrivate", "OVERLAY_VIEW", 5);

    private String displayValue;
    
    protected ContentViewCategorizeByEnum(String aDisplayValue, String aName, int aIntValue) {
        super(aName, aIntValue);
        displayValue = aDisplayValue;
    }
    public String getDisplayValue() {
    	return this.displayValue;
    }
    public static ContentViewCategorizeByEnum parseFromName(String aName) {
        return (ContentViewCategorizeByEnum)FLAT_VIEW.defaultParseFromName(aName);
    }
    public static ContentViewCategorizeByEnum parseFromValue(int aValue) {
        return (ContentViewCategorizeByEnum)FLAT_VIEW.defaultParseFromValue(aValue);
    }
}
