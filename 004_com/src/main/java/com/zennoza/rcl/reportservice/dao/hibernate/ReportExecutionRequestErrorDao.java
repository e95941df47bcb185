/*
 * Reads ReportExecutionRequestError rows through the shared Hibernate DAO base, either by primary
 * key or by owning request id, with the latter returned in error-number order.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestErrorDao;

import java.util.Collections;
import java.util.List;

public class ReportExecutionRequestErrorDao extends AbstractHibernateDao implements IReportExecutionRequestErrorDao {
    /**
     * @see IDao
     */
    @Override
    protected Class getDomainClass() {
        // Also names the entity in the HQL built by selectByRerId.
        return ReportExecutionRequestError.class;
    }
    
    /**
     * @see IReportExecutionRequestErrorDao
     */
    public ReportExecutionRequestError selectById(Long anId) {
        return (ReportExecutionRequestError) super.selectObjectById(anId);
    }

    /**
     * @see IReportExecutionRequestErrorDao
     */    
    public List selectByRerId(Long aRerId) {
        // A null request id returns the shared immutable empty list without touching the database,
        // so callers must not add to the result.
        if (aRerId == null) return Collections.EMPTY_LIST;
        // The id is bound as the named parameter aRerId, and rows come back in ascending
        // errorNumber order.
        return super.selectByNamedParam(
                new StringBuilder(256)
                  .append("from ").append(getDomainClass().getName()).append(" as err ")
                  .append("where err.rerId = :aRerId order by err.errorNumber")
                  .toString(), 
                new String [] {"aRerId"}, 
                new Object[] {aRerId}
        );
    }
          
}
