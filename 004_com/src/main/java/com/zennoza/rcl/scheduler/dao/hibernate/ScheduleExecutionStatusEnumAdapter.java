/*
 * Turns the stored integer into a ScheduleExecutionStatusEnum through parseFromValue, and reports
 * that enum class as the adapter's returned type.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.base.hibernate.AbstractEnumTypeAdapter;
import com.zennoza.rcl.scheduler.ScheduleExecutionStatusEnum;

public class ScheduleExecutionStatusEnumAdapter extends AbstractEnumTypeAdapter {

    protected AbstractEnum getEnumFromInt(int anIntValue) {
        return ScheduleExecutionStatusEnum.parseFromValue(anIntValue);
    }

    public Class returnedClass() {
        return ScheduleExecutionStatusEnum.class;
    }

}
