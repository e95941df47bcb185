/*
 * Implements Schedule data access with Hibernate queries and criteria. Simple lookups build query
 * strings around the domain class name. Every paged overload fills in a missing sort or a fresh
 * ScheduleCriteria and ends in one private routine, which counts rows and then fetches one page.
 * Target lookups load ScheduleAssociation rows and swap each for its schedule. Deleting by owner
 * removes those associations before the schedules.
 */
package com.zennoza.rcl.scheduler.dao.hibernate;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.ftl.paging.PagingInfo;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.IHibernateEnabledCriteria;
import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleAssociation;
import com.zennoza.rcl.scheduler.ScheduleCriteria;
import com.zennoza.rcl.scheduler.dao.IScheduleDao;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

public class ScheduleDao extends AbstractHibernateDao implements IScheduleDao {
    private static final Log log = LogFactory.getLog(ScheduleDao.class);

    protected Class getDomainClass() {
        return Schedule.class;
    }

    public Schedule selectById(Long anId) {
        return (Schedule) super.selectObjectById(anId);
    }
    
    /**
     * Fetches every id in the array with one IN query. Ids with no schedule are simply absent from
     * the result.
     */
    public List selectById(Long[] anIds) {
        return super.selectByNamedParam("from " + getDomainClass().getName() + " schedules where schedules.id in (:anIds)",
                new String[] { "anIds" },
                new Object[] { anIds });
    }

    /**
     * Follows the owner relation's id, so a null owner id matches nothing.
     */
    public List selectByOwnerId(Long anOwnerId) {
        return getHibernateSession().createQuery("from " + getDomainClass().getName() + " ar where ar.owner.id = :id")
            .setParameter("id", anOwnerId)
            .getResultList();
    }

    /**
     * A null sort column means no ordering is added, so the false flag has no effect.
     */
    public PagedData<Schedule> selectByOwnerIdPaged(Long anOwnerId, int aItemsPerPage, int aSkipToPage) {
        return selectByOwnerIdPaged(anOwnerId, aItemsPerPage, aSkipToPage, null, false);
    }

    public PagedData<Schedule> selectByOwnerIdPaged(Long anOwnerId, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending) {
        return selectByOwnerIdPaged(new ScheduleCriteria(), anOwnerId, aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending);
    }

    /**
     * Adds the owner restriction to the caller's criteria object itself, and it stays there after
     * the call. Reusing that object for another owner would require both owners to match.
     */
    public PagedData<Schedule> selectByOwnerIdPaged(IHibernateEnabledCriteria aCriteria, Long anOwnerId, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending) {
        aCriteria.add(Restrictions.eq("owner.id", anOwnerId));
        return selectPagedWithCriteria(aCriteria, aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending);
    }

    public PagedData<Schedule> selectAllPaged(int aItemsPerPage, int aSkipToPage) {
        return selectAllPaged(aItemsPerPage, aSkipToPage, null, false);
    }

    public PagedData<Schedule> selectAllPaged(int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending) {
        return selectAllPaged(new ScheduleCriteria(), aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending);
    }

    public PagedData<Schedule> selectAllPaged(IHibernateEnabledCriteria aCriteria, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending) {
        return selectPagedWithCriteria(aCriteria, aItemsPerPage, aSkipToPage, aSortColumn, anIsSortAscending);
    }

    /**
     * Runs two queries from one criteria: a row count, then the page. PagingInfo turns the total
     * into the page's start and size. startAt is one-based, so one is subtracted for Hibernate's
     * zero-based offset. For example, startAt 21 with 10 per page reads offsets 20 to 29. The
     * stopwatch is reset between the phases so each debug line times only its own query.
     */
    @SuppressWarnings("unchecked")
    private PagedData<Schedule> selectPagedWithCriteria(IHibernateEnabledCriteria aCriteria, int aItemsPerPage, int aSkipToPage, String aSortColumn, boolean anIsSortAscending) {
        StopWatch timer = new StopWatch();
        timer.start();
        DetachedCriteria detachedCriteria = aCriteria.generatedDetachedCriteria();
        // The count query works on a serialized deep copy, so its projection and the orders added
        // below stay off the query that loads the rows.
        DetachedCriteria rowCountCriteria = (DetachedCriteria) Util.deepCopyBySerialization(detachedCriteria);

        if (aSortColumn != null) {
            detachedCriteria.addOrder((anIsSortAscending) ? Order.asc(aSortColumn) : Order.desc(aSortColumn));

            // A descending id order breaks ties on the chosen column, so equal values keep a
            // stable order across pages. It is skipped when the sort is already on id.
            if (!"id".equals(aSortColumn)) {
                detachedCriteria.addOrder(Order.desc("id"));
            }
        }

        rowCountCriteria.setProjection(Projections.projectionList().add(Projections.rowCount()));
        Long totalItems = (Long) super.selectByCriteria(rowCountCriteria).iterator().next();
        timer.stop();
        if (log.isDebugEnabled()) {
            log.debug("took [" + timer + "] to get rowCount for [" + detachedCriteria + "]");
        }

        timer.reset();
        timer.start();
        PagingInfo pagingInfo = PagingInfo.calculatePagingInfo(totalItems.intValue(), aItemsPerPage, aSkipToPage);
        PagedData<Schedule> pagedData = new PagedData(super.getHibernateTemplate().findByCriteria(detachedCriteria, pagingInfo.getStartAt() - 1, pagingInfo.getItemsPerPage()), pagingInfo);
        timer.stop();

        if (log.isDebugEnabled()) {
            log.debug("took [" + timer + "] to select paged data (itemsPerPage = " + aItemsPerPage + ", skipToPage = " + aSkipToPage + "), for [" + detachedCriteria + "]");
        }

        return pagedData; 
    }

    /**
     * Returns the linked schedules, not the association rows. A target with no associations gives
     * an empty list.
     */
    public List selectByTargetId(Long aTargetId) {
        @SuppressWarnings("unchecked")
        List<ScheduleAssociation> result = (List<ScheduleAssociation>) getHibernateSession()
            .createQuery("from " + ScheduleAssociation.class.getName()+" sca where sca.target.id = :id")
            .setParameter("id", aTargetId).getResultList();

        return convertAssociationsToSchedules(result);
    }

    /**
     * Replaces each element of the given list in place with its association's schedule. The same
     * list object comes back, now holding Schedule values in the original order.
     */
    @SuppressWarnings("unchecked")
    private List convertAssociationsToSchedules(List aResult) {
        CollectionUtils.transform(aResult, new Transformer() {
            public Object transform(Object aInput) {
                ScheduleAssociation association = (ScheduleAssociation) aInput;
                return association.getSchedule();
            }
        });

        return aResult;
    }

    /**
     * Same as the one-argument lookup, narrowed to associations whose schedule belongs to the
     * given owner.
     */
    public List selectByTargetId(Long aTargetId, Long anOwenerId) {
        String jpql = "from " + ScheduleAssociation.class.getName() + " sca where sca.target.id = :targetId and sca.schedule.owner.id = :ownerId";

        List result = getHibernateSession()
            .createQuery(jpql)
            .setParameter("targetId", aTargetId)
            .setParameter("ownerId", anOwenerId).getResultList();

        return convertAssociationsToSchedules(result);
    }
    
    /**
     * A null owner id deletes nothing. Association rows that refer to the owner's schedules go
     * first, so none is left pointing at a removed schedule. These bulk HQL deletes run in the
     * database and do not change objects already loaded in the session.
     */
    public void deleteByOwnerId(Long anOwnerId) {
        if (anOwnerId != null) {
            String deleteHql = "delete " + ScheduleAssociation.class.getName() + " sa where sa.schedule.id in ( select sc.id from " + getDomainClass().getName() + " sc where sc.owner.id = " + anOwnerId + ")";
            
            int numDeletions = super.currentSession().createQuery(deleteHql).executeUpdate();
            log.debug("deleted [" + numDeletions + "] with hql [" + deleteHql + "]");
            
            deleteHql = "delete " + getDomainClass().getName() + " sch where sch.owner.id = " + anOwnerId;
            
            numDeletions = super.currentSession().createQuery(deleteHql).executeUpdate();
            log.debug("deleted [" + numDeletions + "] with hql [" + deleteHql + "]");
        }
    }
}
