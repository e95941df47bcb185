/*
 * Hibernate type adapter that turns a stored integer into UserSessionTerminationTypeEnum through
 * parseFromValue, so the termination type column loads as that enum class.
 */
package com.zennoza.rcl.stats.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.stats.UserSessionTerminationTypeEnum;

public class UserSessionTerminationTypeEnumAdapter extends AbstractEnumTypeAdapter {

    /**
     * {@inheritDoc}
     */
    protected AbstractEnum getEnumFromInt(int anIntValue) {
        return UserSessionTerminationTypeEnum.parseFromValue(anIntValue);
    }

    /**
     * {@inheritDoc}
     */
    public Class returnedClass() {
        return UserSessionTerminationTypeEnum.class;
    }

}
