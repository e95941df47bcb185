package com.zennoza.rcl.metadata.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.metadata.ReportExecutionStatistic;
import com.zennoza.rcl.metadata.dao.IReportExecutionStatisticDao;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.springframework.orm.hibernate5.HibernateCallback;

public class ReportExecutionStatisticDao extends AbstractHibernateDao implements IReportExecutionStatisticDao {

    private static final Log log = LogFactory.getLog(ReportExecutionStatisticDao.class);

    @Override
    protected Class getDomainClass() {
        return ReportExecutionStatistic.class;
    }

    public List selectByContentNodeId(Long aContentNodeId) {
        return super.selectByNamedParam("from " + getDomainClass().getName() + " res where res.contentNodeId = :aCnId", "aCnId", aContentNodeId);
    }


    public ReportExecutionStatistic selectByRerId(Long aRerId) {
        return (ReportExecutionStatistic) super.selectSingleObjectByNamedParam("from " + getDomainClass().getName() + " res where res.rerId = :aRerId", "aRerId", aRerId);
    }

    /**
     * Select the count of the number of execution statistics for a given contentNodeId.  This count does not consider the time range component of the execution
     * statistic, only the given contentNodeId.
     *
     * @param aContentNodeId the content node identifier to return the count for.  If an identifier is given which no reportExecutionStatistic exists for a count of
     *                       <code>0</code> will be returned.
     * @return the number of report execution statistic rows for the given content node identifier.
     */
    public long selectCountByContentNodeId(Long aContentNodeId) {
        // Native SQL on the table itself; counts every row for the node, so a node without
        // statistics gives 0.
        String query = "select COUNT(*) from RCL_REPORT_EXECUTION_STATS where CN_ID = :contentNodeId";

        NativeQuery q = getHibernateSession().createNativeQuery(query);
        q.setParameter("contentNodeId", aContentNodeId);
        // The database may hand back Integer, Long or BigInteger, so the value goes through
        // Number.
        return ((Number) q.getSingleResult()).longValue();
    }

    public ExecutionSummary[] selectExecutionCountsByNodeId(Long[] aContentNodeIds) {
        // Returns early so no query with an empty in list is built.
        if (aContentNodeIds == null || aContentNodeIds.length == 0) {
            return new ExecutionSummary[0];
        }

        String query = "select cn_id, count(cn_id) as num_executions from RCL_REPORT_EXECUTION_STATS where cn_id in " +
                super.createInClause(aContentNodeIds) + " group by cn_id";

        // Each row is an Object[] of node id then count; nodes with no rows do not appear.
        List<ExecutionSummary> list = (List) getHibernateSession().createNativeQuery(query).getResultList().stream().map(rs -> {

            Object[] ar = (Object[]) rs;

            long nodeId = ((Number) ar[0]).longValue();
            long executionCount = ((Number) ar[1]).longValue();

            return new ExecutionSummary(nodeId, executionCount);
        }).collect(Collectors.toList());

        return list.toArray(new ExecutionSummary[list.size()]);
    }

    public Date getLastTimeOfExecution(final Long anId) {
        // Fails before a session is used when the id is null.
        Validate.notNull(anId);
        List results = (List) super.getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session aSession) throws HibernateException {
                String hql = "from " + getDomainClass().getName() + " as stat where stat.contentNodeId = :anId order by stat.time desc";
                Query query = aSession.createQuery(hql);
                query.setParameter("anId", anId);
                // Rows are sorted newest first, so one row is enough.
                query.setMaxResults(1);
                return query.list();
            }
        });
        // Null means the node has never been executed.
        return results.size() > 0 ? ((ReportExecutionStatistic) results.get(0)).getTime() : null;
    }
}
