/*
 * An enumeration of content view sort orders, holding only BY_NAME with value 0. Unlike the other
 * enums it has no parse helpers.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.ftl.util.AbstractEnum;

public class ContentViewSortByEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

    public static final ContentViewSortByEnum BY_NAME = new ContentViewSortByEnum("BY_NAME", 0);

    public ContentViewSortByEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }
}
