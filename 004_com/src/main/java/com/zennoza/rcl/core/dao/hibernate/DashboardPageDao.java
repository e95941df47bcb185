/*
 * Loads DashboardPage entities by id through the generic base DAO, which uses getDomainClass to
 * pick the mapped type.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.DashboardPage;
import com.zennoza.rcl.core.dao.IDashboardPageDao;

public class DashboardPageDao extends AbstractHibernateDao implements IDashboardPageDao {
    protected Class getDomainClass() {
        return DashboardPage.class;
    }
    
    public DashboardPage selectById(Long anId) {
        return (DashboardPage) super.selectObjectById(anId);
    }
}
