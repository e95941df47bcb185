package com.zennoza.rcl.ci.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.ci.CiIntegrationStatus;

/**
 * DAO interface for CI space tracking.
 */
public interface ICiIntegrationStatusDao extends IDao {

    /**
     * The bean name of this dao.
     */
    String BEAN_NAME = "ciIntegrationStatusDao";

    /**
     * Gets the CI project space tracking for the given status.
     *
     * @param aBuildId the status build identifier
     * @return {@link com.zennoza.rcl.ci.CiIntegrationStatus} the corresponding status
     */
    CiIntegrationStatus selectByBuildId(String aBuildId);

    /**
     * Gets the CI project space tracking for the given status.
     *
     * @param aStatusId the status identifier
     * @return {@link CiIntegrationStatus} the corresponding status
     */
    CiIntegrationStatus selectById(Long aStatusId);

}
