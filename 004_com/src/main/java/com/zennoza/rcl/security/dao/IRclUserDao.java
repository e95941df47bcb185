package com.zennoza.rcl.security.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.security.IRclUser;

import java.util.List;

/**
 * DAO for RCL user
 */
public interface IRclUserDao extends IDao {
    /**
     * bean name as defined in spring config
     */
    String BEAN_NAME = "userDao";

    /**
     * Select user by id
     *
     * @param aId id
     * @return user
     */
    IRclUser selectById(Long aId);

    /**
     * select users by ids
     *
     * @param aIds id
     * @return list of users which match the ids
     */
    List selectById(Long[] aIds);

    /**
     * select RCL user by logon
     *
     * @param aLogon logon
     * @return user
     */
    IRclUser selectByUserLogon(String aLogon);

    /**
     * select all user logons
     *
     * @return list of user logons
     */
    List selectAllUserLogons();
}
