package com.zennoza.rcl.ci.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.ci.CiIntegrationStatus;
import com.zennoza.rcl.ci.dao.ICiIntegrationStatusDao;

/**
 * DAO for working with {@link CiIntegrationStatus}s using Hibernate.
 */
public class CiIntegrationStatusDao extends AbstractHibernateDao implements ICiIntegrationStatusDao {

    /**
     * {@inheritDoc}
     */
    @Override
    protected Class getDomainClass() {
        return CiIntegrationStatus.class;
    }
    
    /**
     * Gets the CI integration status with the given status buildId.
     *
     * @param aBuildId The buildId of the ci integration status to retrieve.
     * @return CiIntegrationStatus, possibly null.
     *
     * @see {@link ICiIntegrationStatusDao#selectByBuildId(String)}
     */
    @Override
    public CiIntegrationStatus selectByBuildId(String aBuildId) {
        // The entity name comes from getDomainClass, so the query follows a rename of the class.
        // The build id is bound as a named parameter rather than concatenated into the HQL.
        return (CiIntegrationStatus) super.selectSingleObjectByNamedParam(
                "from " + this.getDomainClass().getName() +
                        " s where s.buildId = :aBuildId", "aBuildId", aBuildId);
    }

    /**
     * Gets the CI integration status with the given status id.
     *
     * @param aStatusId The id of the CI integration status to retrieve.
     * @return CiIntegrationStatus, possibly null.
     *
     * @see {@link ICiIntegrationStatusDao#selectById(Long)}
     */
    @Override
    public CiIntegrationStatus selectById(Long aStatusId) {
        // Same lookup as selectByBuildId, but on the generated id.
        return (CiIntegrationStatus) super.selectSingleObjectByNamedParam(
                "from " + this.getDomainClass().getName() +
                        " s where s.id = :aStatusId", "aStatusId", aStatusId);
    }
    
}
