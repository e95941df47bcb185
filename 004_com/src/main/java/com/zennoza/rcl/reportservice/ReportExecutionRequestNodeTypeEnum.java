/*
 * Type-safe enumeration of content node types with a single constant, FOLDER, declared with name
 * RPT_INSTANCE_FOLDER and value 0. The static toJsObject, parseFromName and parseFromValue helpers
 * delegate to inherited AbstractEnum methods called through FOLDER.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * A type-safe enumeration of supported report execution request node types
 *
 */
public class ReportExecutionRequestNodeTypeEnum extends AbstractEnum {
    private static final long serialVersionUID = 1L;

    public static final ReportExecutionRequestNodeTypeEnum FOLDER =         new ReportExecutionRequestNodeTypeEnum("RPT_INSTANCE_FOLDER",0);

    public ReportExecutionRequestNodeTypeEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }


    public static String toJsObject() {
        return FOLDER.getDefaultJsObject();
    }
    public static ReportExecutionRequestNodeTypeEnum parseFromName(String aName) {
        return (ReportExecutionRequestNodeTypeEnum) FOLDER.defaultParseFromName(aName);
    }

    public static ReportExecutionRequestNodeTypeEnum parseFromValue(int aValue) {
        return (ReportExecutionRequestNodeTypeEnum) FOLDER.defaultParseFromValue(aValue);
    }


}
