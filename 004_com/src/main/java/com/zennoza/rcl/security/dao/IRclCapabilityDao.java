package com.zennoza.rcl.security.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.security.RclCapability;

import java.util.List;

/**
 * DAO for Capability
 */
public interface IRclCapabilityDao extends IDao {
    /**
     * Name of bean in spring config
     */
    String BEAN_NAME = "rclCapabilityDao";

    /**
     * select all capabilities
     *
     * @return select all capabilities
     */
    List selectAll();

    /**
     * select capability by id
     *
     * @param aId id
     * @return capability
     */
    RclCapability selectById(Long aId);

    /**
     * select a capability by its path
     *
     * @param aPath path
     * @return capability
     */
    RclCapability selectByPath(String aPath);

    /**
     * select capability by system name
     *
     * @param aSystemName system name
     * @return capability
     */
    RclCapability selectBySystemName(String aSystemName);

    /**
     * select capabilities by parent id
     *
     * @param aParentId parent capability id
     * @return list containing all child capabilities of the parent capability
     */
    List selectByParentId(Long aParentId);

    /**
     * @return root capability
     */
    RclCapability getRootCapability();

    /**
     * @param aSystemName system name
     * @return true if the system name exists, false otherwise
     */
    boolean systemNameExists(String aSystemName);

    /**
     * @param anObject object to search for
     * @return capability
     */
    RclCapability find(RclCapability anObject);
}
