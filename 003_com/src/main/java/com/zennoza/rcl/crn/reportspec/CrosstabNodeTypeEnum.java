/*
 * Fixed set of four named, numbered crosstab node kinds built on AbstractEnum. The parse methods
 * look up a constant by name or by number, delegating through the COLUMN instance.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.AbstractEnum;

public class CrosstabNodeTypeEnum extends AbstractEnum {
    public static final CrosstabNodeTypeEnum COLUMN = new CrosstabNodeTypeEnum("COLUMN", 0);

    public static final CrosstabNodeTypeEnum ROW = new CrosstabNodeTypeEnum("ROW", 1);

    public static final CrosstabNodeTypeEnum CONTENT = new CrosstabNodeTypeEnum("CONTENT", 2);
    
    public static final CrosstabNodeTypeEnum DEFAULT_CONTENT = new CrosstabNodeTypeEnum("DEFAULT_CONTENT",3);
    
    public CrosstabNodeTypeEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }

    /**
     * COLUMN only serves as the receiver for the shared lookup, so the result can be any of the
     * four constants.
     */
    public static CrosstabNodeTypeEnum parseFromName(String aName) {
        return (CrosstabNodeTypeEnum) COLUMN.defaultParseFromName(aName);
    }

    public static CrosstabNodeTypeEnum parseFromValue(int aValue) {
        return (CrosstabNodeTypeEnum) COLUMN.defaultParseFromValue(aValue);
    }
}
