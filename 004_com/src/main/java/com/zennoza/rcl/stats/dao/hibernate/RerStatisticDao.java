/*
 * Hibernate DAO for RerStatistic rows. The domain class drives the base-class operations and
 * supplies the entity name used in the HQL query.
 */
package com.zennoza.rcl.stats.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.stats.RerStatistic;
import com.zennoza.rcl.stats.dao.IRerStatisticDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RerStatisticDao extends AbstractHibernateDao implements IRerStatisticDao {

    private static final Log log = LogFactory.getLog(RerStatisticDao.class);

    protected Class getDomainClass() {
        return RerStatistic.class;
    }

    public RerStatistic selectByRerId(Long aRerId) {
        // Matches on rerId through a bound named parameter, using the base helper that returns one
        // object instead of a list.
        return (RerStatistic) super.selectSingleObjectByNamedParam("from "
                + getDomainClass().getName() + " s where s.rerId = :aRerId", "aRerId", aRerId);
    }

}
