/*
 * Queries incident records by date windows and by user logon, returning raw lists from the base
 * DAO's named-parameter helpers. Date bounds are bound as parameters, so callers pass
 * java.util.Date values directly.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.core.dao.IIncidentDao;

import java.util.Date;
import java.util.List;

public class IncidentDao extends AbstractHibernateDao implements IIncidentDao {

    protected Class getDomainClass() {
        return Incident.class;
    }

    public Incident selectById(Long aId) {
        return (Incident) super.selectObjectById(aId);
    }

    /**
     * Projects only the id, so selectExpiredBefore yields a list of id values rather than Incident
     * objects. The comparison is strict, so an incident dated exactly at the cutoff is excluded.
     */
    private static final String EXPIRED_QUERY =
         "select INCIDENT.id from " + Incident.class.getName() +
        " as INCIDENT where INCIDENT.date < :aCompareDate";

    public List selectExpiredBefore(Date aCompareDate) {
        return super.selectByNamedParam(
            EXPIRED_QUERY,
            new String[]{"aCompareDate"},
            new Object[]{aCompareDate});
    }

    /**
     * Both bounds are inclusive, so incidents stamped exactly at the start or end instant are
     * returned.
     */
    public List selectBetweenDates(Date aStartDate, Date anEndDate) {
        return super.selectByNamedParam(
            "from " + Incident.class.getName() + " as INCIDENT \n" +
            "where INCIDENT.date >= :aStartDate AND INCIDENT.date <= :anEndDate ",
            new String[]{"aStartDate", "anEndDate"},
            new Object[]{aStartDate, anEndDate});
    }

    /**
     * The inclusive lower bound keeps incidents dated exactly at aStartDate.
     */
    public List selectAfterDate(Date aStartDate) {
        return super.selectByNamedParam(
            "from " + Incident.class.getName() + " as INCIDENT \n" +
            "where INCIDENT.date >= :aStartDate",
            new String[]{"aStartDate"},
            new Object[]{aStartDate});
    }

    /**
     * The inclusive upper bound keeps incidents dated exactly at anEndDate.
     */
    public List selectBeforeDate(Date anEndDate) {
        return super.selectByNamedParam(
            "from " + Incident.class.getName() + " as INCIDENT \n" +
            "where INCIDENT.date <= :anEndDate",
            new String[]{"anEndDate"},
            new Object[]{anEndDate});
    }

    /**
     * A non-empty logon returns the incidents whose userLogon equals it exactly. A null or empty
     * argument falls through to the query below, which selects every incident because whereClause
     * stays empty.
     */
    public List selectByUser(String aLogonPartial) {
        String whereClause ="";

        if(aLogonPartial != null && !aLogonPartial.equals(""))
        {
            return super.selectByNamedParam("from Incident i where i.userLogon = :aLogonPartial",
                                            "aLogonPartial",
                                            aLogonPartial);
        }

        String hql = "select i from " + Incident.class.getName() + " i " + whereClause;
        return super.select(hql);
    }



}
