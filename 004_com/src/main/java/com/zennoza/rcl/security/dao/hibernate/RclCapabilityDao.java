/*
 * Hibernate DAO for RclCapability that looks up capabilities by id, path, system name or parent,
 * finds the root through a fixed id, and checks whether a system name is taken. Lookups that
 * return one row go through the single-object helper, and find resolves a capability purely by its
 * system name.
 */
package com.zennoza.rcl.security.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.security.dao.IRclCapabilityDao;

import java.util.List;

/**
 * Hibernate DAO for RclCapability
 *
 */
public class RclCapabilityDao extends AbstractHibernateDao implements IRclCapabilityDao {

    @Override
    protected Class getDomainClass() {
        return RclCapability.class;
    }

    public RclCapability selectById(Long aId) {
        return (RclCapability) super.selectObjectById(aId);
    }

    @Override
    public RclCapability selectByPath(String aPath) {
        // Uses the overload that takes a single parameter name and value instead of arrays.
        return (RclCapability) super.selectSingleObjectByNamedParam(
                "from RclCapability rc where rc.path = :aPath",
                "aPath",
                aPath
        );
    }
    @Override
    public RclCapability getRootCapability() {
        // The root is the capability whose id equals RclCapability.ROOT_CAPABILITY_ID, so that row
        // must exist for this call to return a value.
        return selectById(RclCapability.ROOT_CAPABILITY_ID);
    }

    public List selectByParentId(Long aParentId) {
        // Navigates the parentCapability association to its id, returning the direct children
        // only, not deeper descendants.
        return selectByNamedParam("from RclCapability rc where rc.parentCapability.id = :aParentId",
                "aParentId",
                aParentId);
    }


    @Override
    public boolean systemNameExists(String aSystemName) {
        // The count query returns a single numeric row; it is cast to Number so the check works
        // whatever numeric type Hibernate returns.
        Object object = super.selectSingleObjectByNamedParam("select count(*) from RclCapability rc where rc.systemName=:systemName",
                "systemName",
                aSystemName);

        Number count = (Number) object;
        // For example, a count of 1 yields true and a count of 0 yields false.
        return (count.longValue() > 0);
    }


    @Override
    public RclCapability selectBySystemName(String aSystemName) {
        return (RclCapability) selectSingleObjectByNamedParam("from RclCapability rc where rc.systemName = :aSystemName",
                "aSystemName",
                aSystemName
        );
    }

    @Override
    public RclCapability find(RclCapability anObject) {
        if (anObject == null) {
            return null;
        }
        // Matching uses the system name alone, so a transient object with the same system name as
        // a stored one resolves to the stored row; a null system name is passed straight into the
        // query.
        return selectBySystemName(anObject.getSystemName());
    }

}
