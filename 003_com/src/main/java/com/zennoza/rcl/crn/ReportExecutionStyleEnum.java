package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * ReportExecutionStyleEnum
 *
 *
 */
@XmlJavaTypeAdapter(EnumerationAdapter.class)
public class ReportExecutionStyleEnum extends AbstractEnum {

    //=============================================================================================
    // S t a t i c   F i e l d s
    //=============================================================================================

    public static final ReportExecutionStyleEnum FULL_OUTPUT = new ReportExecutionStyleEnum("FULL_OUTPUT", 0);
    /**
     * parseFromName and parseFromValue match against these names and int values, so each must stay
     * distinct. The class-level adapter converts fields of this type for JAXB.
     */
    public static final ReportExecutionStyleEnum PAGED_OUTPUT = new ReportExecutionStyleEnum("PAGED_OUTPUT", 1);


    public ReportExecutionStyleEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }


    //=============================================================================================
    // C l a s s   M e t h o d s
    //=============================================================================================

    public static String toJsObject() {
        return FULL_OUTPUT.getDefaultJsObject();
    }


    //=============================================================================================
    // S t a t i c    C o n s t r u c t o r s
    //=============================================================================================

    public static ReportExecutionStyleEnum parseFromName(String aName) {
        // FULL_OUTPUT is only the receiver for the inherited lookup; any constant of this type
        // would serve.
        return (ReportExecutionStyleEnum) FULL_OUTPUT.defaultParseFromName(aName);
    }


    public static ReportExecutionStyleEnum parseFromValue(int aValue) {
        return (ReportExecutionStyleEnum) FULL_OUTPUT.defaultParseFromValue(aValue);
    }


}
