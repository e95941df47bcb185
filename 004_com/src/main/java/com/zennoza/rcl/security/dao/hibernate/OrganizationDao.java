/*
 * Hibernate DAO for Organization that builds HQL queries by name or by either customer-defined
 * field and delegates execution to AbstractHibernateDao. Queries that can match several rows
 * return lists, while the query by name returns a single object.
 */
package com.zennoza.rcl.security.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.dao.IOrganizationDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO for organization using Hibernate
 */
public class OrganizationDao extends AbstractHibernateDao implements IOrganizationDao {
    public final static Log log = LogFactory.getLog(OrganizationDao.class);


    @Override
    protected Class getDomainClass() {
        // The class name returned here is also spliced into every HQL string in this DAO.
        return Organization.class;
    }

    @Override
    public List selectAll() {
        return super.selectAll();
    }

    @Override
    public Organization selectById(Long aId) {
        return (Organization) super.selectObjectById(aId);
    }

    @Override
    public List selectByCustomerDefined1(String aValue) {
        // Builds "from <Organization class name> as o where o.customerDefined1 = :aValue" and
        // binds aValue by name; the list holds every organization with that exact value.
        return super.selectByNamedParam(
                "from " + getDomainClass().getName() + " as o" +
                        " where o.customerDefined1 = :aValue",
                new String[]{"aValue"},
                new Object[]{aValue}
        );
    }

    @Override
    public List selectByCustomerDefined2(String aValue) {
        // Same as selectByCustomerDefined1 but compares the customerDefined2 column.
        return super.selectByNamedParam(
                "from " + getDomainClass().getName() + " as o" +
                        " where o.customerDefined2 = :aValue",
                new String[]{"aValue"},
                new Object[]{aValue}
        );
    }

    @Override
    public Organization selectByName(String anOrgName) {
        // Names are matched exactly and returned as a single Organization through the
        // single-object helper.
        return (Organization) super.selectSingleObjectByNamedParam(
                "from " + getDomainClass().getName() + " as o" +
                        " where o.name = :aOrgName",
                new String[]{"aOrgName"},
                new Object[]{anOrgName}
        );
    }

}
