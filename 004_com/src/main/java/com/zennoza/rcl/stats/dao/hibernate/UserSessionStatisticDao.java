/*
 * Hibernate DAO for user session statistics. Every HQL query names its entity through
 * getDomainClass, and a session counts as active when its terminationType is null. The read
 * methods pass bound named parameters to the base-class select helpers. The shutdown update
 * bypasses HQL and writes the session table directly, running native SQL on the current Hibernate
 * session.
 */
package com.zennoza.rcl.stats.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.stats.UserSessionStatistic;
import com.zennoza.rcl.stats.UserSessionTerminationTypeEnum;
import com.zennoza.rcl.stats.dao.IUserSessionStatisticDao;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserSessionStatisticDao extends AbstractHibernateDao implements IUserSessionStatisticDao {

    private static final Log log = LogFactory.getLog(UserSessionStatisticDao.class);

    protected Class getDomainClass() {
        return UserSessionStatistic.class;
    }

    public List selectActiveSessionsDuringDateRange(Date aStartDate, Date aEndDate) {

        // Filters on authenticationTime with both bounds inclusive, and termination state is not
        // checked, so sessions that have since ended are also returned.
        return super.selectByNamedParam("from " + getDomainClass().getName()
                + " us where us.authenticationTime >= :aStartDate and us.authenticationTime <= :aEndDate", new String[] {
                "aStartDate", "aEndDate" }, new Object[] { aStartDate, aEndDate });
    }

    public UserSessionStatistic selectBySessionId(String aSessionId) {
        // Matches the session id whatever its termination state, unlike selectActiveBySessionId
        // below.
        return (UserSessionStatistic) super.selectSingleObjectByNamedParam("from "
                + getDomainClass().getName() + " us where us.sessionId = :aSessionId", "aSessionId", aSessionId);
    }

    public UserSessionStatistic selectActiveBySessionId(String aSessionId) {
        return (UserSessionStatistic) super.selectSingleObjectByNamedParam("from "
                + getDomainClass().getName()
                + " us where us.terminationType is null and us.sessionId = :aSessionId", "aSessionId", aSessionId);
    }

    public UserSessionStatistic selectActiveBySessionIdAndServerName(String aSessionId, String aServer) {
        // Adds the server name to the active-session match, binding both parameters by position in
        // the parallel name and value arrays.
        return (UserSessionStatistic) super.selectSingleObjectByNamedParam("from "
                + getDomainClass().getName()
                + " us where us.terminationType is null and us.sessionId = :aSessionId and us.server = :aServer",
                new String[] { "aSessionId", "aServer" }, new Object[] { aSessionId, aServer });
    }

    public List selectActiveSessions() {
        return super.select("from " + getDomainClass().getName() + " us where us.terminationType is null");
    }

    public List selectActiveSessionsForServer(String aServer) {
        return super.selectByNamedParam("from " + getDomainClass().getName()
                + " us where us.terminationType is null and us.server = :aServer", "aServer", aServer);
    }

    /**
     * {@inheritDoc}
     */
    public int markAllActiveAsShutdown(String aServerName) {
        // Delegates with the time taken when this call runs.
        return markAllActiveAsShutdown(aServerName, new Date());
    }

    /**
     * {@inheritDoc}
     */
    public int markAllActiveAsShutdown(String aServerName, Date aTerminationTime) {

        // Both checks run before any SQL, so a null argument throws IllegalArgumentException and
        // no rows change.
        Validate.notNull(aServerName, "server name cannot be null");
        Validate.notNull(aTerminationTime, "termination time cannot be null");

        // The termination type value is concatenated into the SQL as a constant, while the time
        // and the server are bound. Rows are picked by a null termination_time_ts and a matching
        // server column, not by the terminationType that the HQL queries test.
        String sql = "UPDATE RCL_USER_SESSION_STATS SET termination_type_enum = "
                + UserSessionTerminationTypeEnum.SERVER_SHUTDOWN.getValue()
                + ", termination_time_ts = :termTime WHERE termination_time_ts is null AND server = :serverName ";

        // The Date is converted to a java.sql.Timestamp at the same millisecond value.
        // executeUpdate returns the number of rows changed, which is zero when the server has no
        // open sessions.
        int rowsUpdated = getHibernateSession().createNativeQuery(sql)
                .setParameter("termTime", new Timestamp(aTerminationTime.getTime()))
                .setParameter("serverName", aServerName)
                .executeUpdate();

        log.debug("marked all active sesions on [" + aServerName
                + "] as terminted by server shutdown, there were [" + rowsUpdated + "] rows updated");

        return rowsUpdated;
    }

}
