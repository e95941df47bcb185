/*
 * Maps stored integer values to ContentNodeTypeEnum constants so Hibernate can persist that enum
 * through the shared enum adapter base.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.core.ContentNodeTypeEnum;

public class ContentNodeTypeEnumAdapter extends AbstractEnumTypeAdapter {
    /**
     * @see AbstractEnumTypeAdapter
     */
    protected AbstractEnum getEnumFromInt(int anIntValue) {
        // Turning the stored integer into a constant is left entirely to the enum's own
        // parseFromValue lookup.
        return ContentNodeTypeEnum.parseFromValue(anIntValue);
    }

    /**
     * @see AbstractEnumTypeAdapter
     */
    public Class returnedClass() {
        // Tells Hibernate which Java type the properties mapped with this adapter hold.
        return ContentNodeTypeEnum.class;
    }
}
