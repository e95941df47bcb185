/*
 * Hibernate DAO for AbstractDashboardModule. getDomainClass tells the base class which entity to
 * load, and selectById casts the base lookup's result to IDashboardModule.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.AbstractDashboardModule;
import com.zennoza.rcl.core.IDashboardModule;
import com.zennoza.rcl.core.dao.IAbstractDashboardModuleDao;

/**
 * This is the concrete implementation.
 * 
 */
public class AbstractDashboardModuleDao extends AbstractHibernateDao implements IAbstractDashboardModuleDao  {
  
    @Override
    protected Class getDomainClass(){
        return AbstractDashboardModule.class;
    }
    
    
    // Methods

    public IDashboardModule selectById(Long anId) {
        return (IDashboardModule) super.selectObjectById(anId);
    }
   
}
