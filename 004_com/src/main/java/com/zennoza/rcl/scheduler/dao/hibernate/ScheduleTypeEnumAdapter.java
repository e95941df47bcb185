/*
 * Turns a stored integer into a ScheduleTypeEnum via parseFromValue, and reports that enum class
 * as the type this enum adapter returns.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.scheduler.ScheduleTypeEnum;

public class ScheduleTypeEnumAdapter extends AbstractEnumTypeAdapter {

    protected AbstractEnum getEnumFromInt(int anIntValue) {
        return ScheduleTypeEnum.parseFromValue(anIntValue);
    }

    public Class returnedClass() {
        return ScheduleTypeEnum.class;
    }

}
