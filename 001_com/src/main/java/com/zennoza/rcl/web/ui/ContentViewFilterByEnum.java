/*
 * A type-safe enumeration of the three visibility filters for content views: PUBLIC, PRIVATE and
 * COMBINED, with int values 0, 1 and 2. Lookups by name or by value go through the inherited
 * AbstractEnum routines, reached through the PUBLIC constant.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.ftl.util.AbstractEnum;

public class ContentViewFilterByEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

    public static final ContentViewFilterByEnum PUBLIC = new ContentViewFilterByEnum("PUBLIC", 0);
    public static final ContentViewFilterByEnum PRIVATE = new ContentViewFilterByEnum("PRIVATE", 1);
    public static final ContentViewFilterByEnum COMBINED = new ContentViewFilterByEnum("COMBINED", 2);

    protected ContentViewFilterByEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }
    public static ContentViewFilterByEnum parseFromName(String aName) {
        return (ContentViewFilterByEnum)PUBLIC.defaultParseFromName(aName);
    }
    public static ContentViewFilterByEnum parseFromValue(int aValue) {
        return (ContentViewFilterByEnum)PUBLIC.defaultParseFromValue(aValue);
    }
}
