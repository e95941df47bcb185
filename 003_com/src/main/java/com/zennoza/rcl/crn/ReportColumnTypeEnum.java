package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * ReportColumnTypeEnum
 *
 *
 */
public class ReportColumnTypeEnum extends AbstractEnum {
    private static final long serialVersionUID = 1L;

    //---------------------------------------------------------------------------------------------
    // S t a t i c   F i e l d s
    //---------------------------------------------------------------------------------------------

    public static final ReportColumnTypeEnum GENERIC = new ReportColumnTypeEnum("GENERIC", 0);
    /**
     * Each constant needs a distinct name and int value, because parseFromName and parseFromValue
     * look constants up by one or the other. toJavaScript emits the name as
     * ReportColumnTypeEnum.<name>, so renaming a constant changes the generated script.
     */
    public static final ReportColumnTypeEnum COLUMN_EDGE = new ReportColumnTypeEnum("COLUMN_EDGE", 1);
    public static final ReportColumnTypeEnum ROW_EDGE = new ReportColumnTypeEnum("ROW_EDGE", 2);
    public static final ReportColumnTypeEnum MEASURE = new ReportColumnTypeEnum("MEASURE", 3);
    public static final ReportColumnTypeEnum SECTION = new ReportColumnTypeEnum("SECTION", 4);

    public ReportColumnTypeEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }

    //---------------------------------------------------------------------------------------------
    // C l a s s   M e t h o d s
    //---------------------------------------------------------------------------------------------

    public static String toJsObject() {
        // The helpers are instance methods, so any constant can serve as the receiver.
        return GENERIC.getDefaultJsObject();
    }

    //=============================================================================================
    // S t a t i c    C o n s t r u c t o r s
    //=============================================================================================

    public static ReportColumnTypeEnum parseFromName(String aName) {
        return (ReportColumnTypeEnum) GENERIC.defaultParseFromName(aName);
    }

    public static ReportColumnTypeEnum parseFromValue(int aValue) {
        return (ReportColumnTypeEnum) GENERIC.defaultParseFromValue(aValue);
    }

}
