/*
 * Reads dashboard templates by id and builds name-sorted summaries of templates from a column
 * projection. The summary method logs a warning on each call before it queries.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.DashboardTemplate;
import com.zennoza.rcl.core.DashboardTemplateSummary;
import com.zennoza.rcl.core.dao.IDashboardTemplateDao;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DashboardTemplateDao extends AbstractHibernateDao implements IDashboardTemplateDao {
    private static final Log log = LogFactory.getLog(DashboardTemplateDao.class);
    protected Class getDomainClass() {
        return DashboardTemplate.class;
    }
    
    public DashboardTemplate selectById(Long anId) {
        return (DashboardTemplate) super.selectObjectById(anId);
    }
    
    @SuppressWarnings("unchecked")
    public Collection<DashboardTemplateSummary> selectSummariesForUser(Long aUserId) {
        log.warn("TODO: adjust DashboardTemplateSummary.selectSummariesForUser such that it prunes listed based on organization");
        // Selects id, name, dashboardId and organizationId in that order, sorted by name. Each
        // row's casts below rely on this order, so a row {4L, "Ops", 9L, 2L} becomes template 4
        // named Ops, with dashboard 9 and organization 2.
        List<Object[]> queryResult = 
            super.select("select id, name, dashboardId, organizationId from "+DashboardTemplate.class.getName() + " as dt order by dt.name");
        // A null query result becomes an empty list rather than null.
        if(queryResult == null) {
            return Collections.emptyList();
        }
        List<DashboardTemplateSummary> results = new ArrayList<DashboardTemplateSummary>(queryResult.size());
        for(Object[] eachRow : queryResult) {
            results.add(new DashboardTemplateSummary((Long)eachRow[0], (String)eachRow[1], (Long)eachRow[2], (Long)eachRow[3]));
        }
        return results;
    }
}
