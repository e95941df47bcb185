package com.zennoza.rcl.security.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.security.Organization;

import java.util.List;

/**
 * DAO for organization
 */
public interface IOrganizationDao extends IDao {
    /**
     * bean name in spring config
     */
    String BEAN_NAME = "organizationDao";

    /**
     * @return a list of all organizations
     */
    List selectAll();

    /**
     * @param aId id number to select
     * @return organization
     */
    Organization selectById(Long aId);

    /**
     * @param aValue customer defined1 field
     * @return list of organizations which have a matching customer defined1 field
     */
    List selectByCustomerDefined1(String aValue);

    /**
     * @param aValue customer defined2 field
     * @return list of organizations which have a matching customer defined2 field
     */
    List selectByCustomerDefined2(String aValue);

    /**
     * @param anOrgName organization name
     * @return select organization by name
     */
    Organization selectByName(String anOrgName);
}
