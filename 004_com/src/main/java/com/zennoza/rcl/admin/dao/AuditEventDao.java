/*
 * Hibernate DAO for audit events; the inherited base class does the work for the returned domain
 * class.
 */
package com.zennoza.rcl.admin.dao;

import com.zennoza.rcl.admin.AuditEvent;
import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;

public class AuditEventDao extends AbstractHibernateDao implements IAuditEventDao
{
    /**
     * @see com.zennoza.rcl.base.hibernate.AbstractHibernateDao#getDomainClass()
     */
    @Override
    protected Class getDomainClass()
    {
        // Tells the inherited base class which mapped entity it queries.
        return AuditEvent.class;
    }
}
