/*
 * Reads and deletes Dashboard entities through the generic Hibernate base DAO, looking them up by
 * id or by owning user. It also builds lightweight name summaries of a user's dashboards without
 * loading full entities.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.Dashboard;
import com.zennoza.rcl.core.DashboardSummary;
import com.zennoza.rcl.core.dao.IDashboardDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DashboardDao extends AbstractHibernateDao implements IDashboardDao {
    private static final Log log = LogFactory.getLog(DashboardDao.class);
    protected Class getDomainClass() {
        return Dashboard.class;
    }
    
    public Dashboard selectById(Long anId) {
        return (Dashboard) super.selectObjectById(anId);
    }
    
    /**
     * Matches on owner.id and casts whatever single object the base helper returns.
     */
    public Dashboard selectByOwnerId(Long anOwnerId) {
        return (Dashboard) super.selectSingleObjectByNamedParam(
            "from "+Dashboard.class.getName()+" dbT where dbT.owner.id = :ownerId",
            "ownerId", 
            anOwnerId);
    }
    
    /**
     * Loads the owner's dashboard first and deletes it by its id; when the owner has none, nothing
     * is deleted.
     */
    public void deleteByOwnerId(Long anOwnerId) {
        Dashboard dashboard = selectByOwnerId(anOwnerId);
        if(dashboard != null) {
            delete(dashboard.getId());
        }
    }
    
    @SuppressWarnings("unchecked")
    public Collection<DashboardSummary> selectSummariesForUser(Long aUserId) {
        // Projects only id, owner id and name, sorted by name, so each row is an Object[] in that
        // order and the casts below depend on it. For example, the row {7L, 3L, "Sales"} becomes a
        // summary of dashboard 7 owned by user 3.
        List<Object[]> queryResult = 
            super.selectByNamedParam(
                "select d.id, d.owner.id, d.name from "+getDomainClass().getName()+" d " + 
                "where d.owner.id = :aOwnerId order by d.name",
                "aOwnerId", 
                aUserId);
        // A null query result becomes an empty list rather than null.
        if(queryResult == null) {
            return Collections.emptyList();
        }
        List<DashboardSummary> results = new ArrayList<DashboardSummary>(queryResult.size());
        for(Object[] eachRow : queryResult) {
            results.add(new DashboardSummary((Long)eachRow[0], (Long)eachRow[1], (String)eachRow[2]));
        }
        return results;
    }
}
