/*
 * Implements SystemJobExecution lookups on the inherited Hibernate helpers, either by id or by job
 * name.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.scheduler.SystemJobExecution;
import com.zennoza.rcl.scheduler.dao.ISystemJobExecutionDao;

public class SystemJobExecutionDao extends AbstractHibernateDao implements ISystemJobExecutionDao {

    protected Class getDomainClass() {
        return SystemJobExecution.class;
    }

    public SystemJobExecution selectById(Long anId) {
        return (SystemJobExecution) super.selectObjectById(anId);
    }

    /**
     * The query has no alias, so jobName is the entity's own property. The name is bound as a
     * named parameter and fetched as a single object.
     */
    public SystemJobExecution selectByJobName(String aJobName) {
        return (SystemJobExecution) super.selectSingleObjectByNamedParam("from " + getDomainClass().getName() + " where jobName = :aJobName",
                                                                         new String[] { "aJobName" },
                                                                         new Object[] { aJobName });
    }

}
