/*
 * Declares lookups for ScheduleExecution records: by id, the last one for a schedule, or all of a
 * schedule's executions.
 */
package com.zennoza.rcl.scheduler.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.scheduler.ScheduleExecution;

import java.util.List;

public interface IScheduleExecutionDao extends IDao {
    public static final String BEAN_NAME = "scheduleExecutionDao";

    public ScheduleExecution selectById(Long anId);

    public ScheduleExecution selectLastByScheduleId(Long aScheduleId);
    
    public List selectAllByScheduleId(Long aScheduleId);
}
