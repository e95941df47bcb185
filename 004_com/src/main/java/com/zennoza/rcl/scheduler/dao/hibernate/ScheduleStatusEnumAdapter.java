/*
 * Turns a stored integer into a ScheduleStatusEnum via parseFromValue, and reports that enum class
 * as the type this enum adapter returns.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.scheduler.ScheduleStatusEnum;

public class ScheduleStatusEnumAdapter extends AbstractEnumTypeAdapter {

    protected AbstractEnum getEnumFromInt(int anIntValue) {
        return ScheduleStatusEnum.parseFromValue(anIntValue);
    }

    public Class returnedClass() {
        return ScheduleStatusEnum.class;
    }

}
