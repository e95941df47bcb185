/*
 * Hibernate type adapter that maps a stored integer to BrowserTypeEnum by converting through
 * parseFromValue, and reports BrowserTypeEnum as its mapped class.
 */
package com.zennoza.rcl.stats.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.stats.BrowserTypeEnum;

public class BrowserTypeEnumAdapter extends AbstractEnumTypeAdapter {

    /**
     * {@inheritDoc}
     */
    protected AbstractEnum getEnumFromInt(int anIntValue) {
        return BrowserTypeEnum.parseFromValue(anIntValue);
    }

    /**
     * {@inheritDoc}
     */
    public Class returnedClass() {
        return BrowserTypeEnum.class;
    }

}
