/*
 * Implements ScheduleExecution lookups on the inherited Hibernate helpers. The id-array query
 * matches the executionId property. The per-schedule query matches a plain scheduleId property
 * rather than a schedule relation. Both bind their argument as a named parameter.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.scheduler.ScheduleExecution;
import com.zennoza.rcl.scheduler.dao.IScheduleExecutionDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleExecutionDao extends AbstractHibernateDao implements IScheduleExecutionDao {

    private static final Log log = LogFactory.getLog(ScheduleExecutionDao.class);

    protected Class getDomainClass() {
        return ScheduleExecution.class;
    }

    public ScheduleExecution selectById(Long anId) {
        return (ScheduleExecution) super.selectObjectById(anId);
    }

    /**
     * Returns all executions whose executionId is in the array with one IN query. Ids with no
     * match are just absent.
     */
    public List selectById(Long[] anIds) {
        return super.selectByNamedParam("from " + getDomainClass().getName() + " scheduleExecution where scheduleExecution.executionId in (:anIds)",
                new String[] { "anIds" },
                new Object[] { anIds });
    }

    public ScheduleExecution selectLastByScheduleId(Long aScheduleId) {
        throw new RuntimeException("not implemented");
    }

    public List selectAllByScheduleId(Long aScheduleId) {
        return super.selectByNamedParam("from " + getDomainClass().getName() + " scheduleExecution where scheduleExecution.scheduleId = :aScheduleId",
                new String[] { "aScheduleId" },
                new Object[] { aScheduleId });
    }

}
