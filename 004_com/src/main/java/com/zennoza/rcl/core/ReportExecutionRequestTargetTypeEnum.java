/*
 * Defines a fixed set of report execution target types on top of AbstractEnum. Each member pairs a
 * name and an int value with the domain class it targets. The static lookups call through the
 * ANONYMOUS_REPORT instance because the parse, listing and JavaScript helpers inherited from
 * AbstractEnum are instance methods. fromTargetClass maps a class back to its member, and XML
 * binding uses EnumerationAdapter at class level.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import java.util.Iterator;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlJavaTypeAdapter(EnumerationAdapter.class)
public class ReportExecutionRequestTargetTypeEnum extends AbstractEnum {
    //=============================================== STATIC =================================================
    private static final long serialVersionUID = 1L;
    public static final ReportExecutionRequestTargetTypeEnum ANONYMOUS_REPORT = new ReportExecutionRequestTargetTypeEnum("ANONYMOUS_REPORT", 0, AnonymousReport.class);
    public static final ReportExecutionRequestTargetTypeEnum REPORT_PROFILE = new ReportExecutionRequestTargetTypeEnum("REPORT_PROFILE", 1, ReportProfile.class);
    public static final ReportExecutionRequestTargetTypeEnum REPORT = new ReportExecutionRequestTargetTypeEnum("REPORT", 2, Report.class);
    /**
     * The name and value passed to the superclass are COMPOSITE_REPORT and 5, not this field's
     * name.
     */
    public static final ReportExecutionRequestTargetTypeEnum COMPOSITE_REPORT__TARGET_TYPE = new ReportExecutionRequestTargetTypeEnum("COMPOSITE_REPORT", 5, CompositeReport.class);

    public static String toJsObject() {
        return ANONYMOUS_REPORT.getDefaultJsObject();
    }

    public static ReportExecutionRequestTargetTypeEnum parseFromName(String aName) {
        return (ReportExecutionRequestTargetTypeEnum) ANONYMOUS_REPORT.defaultParseFromName(aName);
    }

    public static ReportExecutionRequestTargetTypeEnum parseFromValue(int aValue) {
        return (ReportExecutionRequestTargetTypeEnum) ANONYMOUS_REPORT.defaultParseFromValue(aValue);
    }

    //========================================== DYNAMIC =================================================

    private Class targetClass;

    public ReportExecutionRequestTargetTypeEnum(String aName, int aIntValue, Class aClass) {
        super(aName, aIntValue);
        this.targetClass = aClass;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    /**
     * Scans the registered members in a linear pass and returns the first whose target class
     * equals aTargetClass exactly, so a subclass does not match its parent's member. Example:
     * Report.class yields REPORT. A null argument or a class with no match lets the loop finish
     * and throws IllegalArgumentException naming the argument.
     */
    public static ReportExecutionRequestTargetTypeEnum fromTargetClass(Class aTargetClass) {
        Iterator itor = ANONYMOUS_REPORT.getEnumMembers().iterator();
        while (itor.hasNext()) {
            ReportExecutionRequestTargetTypeEnum eachMember = (ReportExecutionRequestTargetTypeEnum) itor.next();
            if (eachMember.getTargetClass().equals(aTargetClass)) {
                return eachMember;
            }
        }

        throw new IllegalArgumentException("failed to find enum member with targetClass equal to supplied parameter [" + aTargetClass + "]");
    }
}
