/*
 * Declares queries over user session statistics by date range, session id, server and activity. It
 * also declares a bulk update that marks a server's open sessions as ended by shutdown.
 */
package com.zennoza.rcl.stats.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.stats.UserSessionStatistic;

import java.util.Date;
import java.util.List;

public interface IUserSessionStatisticDao extends IDao {

    public static final String BEAN_NAME = "userSessionStatisticDao";

    List selectActiveSessionsDuringDateRange(Date aStartDate, Date aEndDate);

    UserSessionStatistic selectBySessionId(String aSessionId);

    UserSessionStatistic selectActiveBySessionId(String aSessionId);

    UserSessionStatistic selectActiveBySessionIdAndServerName(String aSessionId, String aServer);

    List selectActiveSessions();

    List selectActiveSessionsForServer(String aServer);

    /**
     * Use this classes current time as the shutdown time
     */
    int markAllActiveAsShutdown(String aServerName);

    /**
     * Same bulk update, but the caller supplies the termination time written to each updated row;
     * returns how many rows changed.
     */
    int markAllActiveAsShutdown(String aServerName, Date aTerminationTime);

}
