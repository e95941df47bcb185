/*
 * Declares lookups for SystemJobExecution records, either by id or by the name of the job they
 * belong to.
 */
package com.zennoza.rcl.scheduler.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.scheduler.SystemJobExecution;

public interface ISystemJobExecutionDao extends IDao {
    public static final String BEAN_NAME = "systemJobExecutionDao";

    public SystemJobExecution selectById(Long anId);

    public SystemJobExecution selectByJobName(String aJobName);
}
