/*
 * Records per-session usage statistics through a DAO, keyed by session id plus server name, and
 * reports the sessions that are currently active. Authentication creates or refreshes the active
 * record for that key. Logoff and session destruction look up the same active record and mark it
 * terminated, and destruction leaves a record already marked as logged off as it is. Server start
 * and stop ask the DAO to mark that server's active records as shut down. Each public method
 * catches any Throwable and only logs it, so a statistics failure never reaches the caller.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IStatisticsService;
import com.zennoza.rcl.stats.UserSessionStatistic;
import com.zennoza.rcl.stats.UserSessionTerminationTypeEnum;
import com.zennoza.rcl.stats.dao.IUserSessionStatisticDao;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StatisticsService implements IStatisticsService
{
  public static final Log log = LogFactory.getLog(StatisticsService.class);
  private IUserSessionStatisticDao userSessionStatisticDao;


  public IUserSessionStatisticDao getUserSessionStatisticDao()
  {
    return userSessionStatisticDao;
  }


  public void setUserSessionStatisticDao(IUserSessionStatisticDao aUserSessionStatisticDao)
  {
    userSessionStatisticDao = aUserSessionStatisticDao;
  }


  public void userAuthenticated(String aSessionId, IRclUser aUser, String aUserAgent, boolean aSupportsGzipEncoding, String aAClientIpAddress, String aServer, Locale aLocale)
  {
    try
    {
      UserSessionStatistic stat;
      // Reusing an active record for the same session and server means a repeated authentication
      // in one session updates that row instead of adding a second one.
      stat = userSessionStatisticDao.selectActiveBySessionIdAndServerName(aSessionId, aServer);
      if(stat == null)
      {
        // The locale is stored in its toString form, so Locale.US becomes "en_US", or null when no
        // locale is given.
        stat = new UserSessionStatistic(aSessionId, aUser.getLogon(),aUser.getId(),
               new Date(), null, null, 
               aUserAgent, aSupportsGzipEncoding, aAClientIpAddress, aServer,
               aLocale != null ? aLocale.toString() : null);
        userSessionStatisticDao.save(stat);
      }
      else
      {
        log.debug("found existing, active stat with sessionId and serverName, will update");
        
        // The existing row keeps its identity, but its authentication time and user move to
        // whoever is signing in now, so a different user in the same session replaces the earlier
        // one.
        stat.setAuthenticationTime(new Date());
        stat.setRclUserId(aUser.getId());
        stat.setRclUserLogon(aUser.getLogon());
        
        userSessionStatisticDao.update(stat);
      }
    }
    catch(Throwable e)
    {
      // Catching Throwable also swallows Errors, and the caller gets no sign that nothing was
      // recorded.
      log.error(e);
    }
  }

  
  public List<UserSessionStatistic> getActiveUserSessions()
  {
    // When the DAO throws, null is returned, so callers must tell null (failure) apart from an
    // empty list (no active sessions).
    List activeSessions = null;
    try
    {
        activeSessions = userSessionStatisticDao.selectActiveSessions();
    }
    catch(Throwable e)
    {
      log.error(e);
    }
    return activeSessions;
  }
   
    
    
  public void sessionLoggedOff(String aSessionId, String aServerName)
  {
    try
    {
      UserSessionStatistic stat = userSessionStatisticDao.selectActiveBySessionIdAndServerName(aSessionId, aServerName);
      // Without an active record, for example a session that never authenticated, there is nothing
      // to mark.
      if(stat != null)
      {
        log.debug("marking session [" + aSessionId + "] as logged off");
        stat.markAsTerminated(UserSessionTerminationTypeEnum.USER_LOGGED_OFF);
      }
    }
    catch(Throwable e)
    {
      log.error(e);
    }
  }

  
  public void sessionDestroyed(String aSessionId, String aServerName)
  {
    try
    {
      UserSessionStatistic stat = userSessionStatisticDao.selectActiveBySessionIdAndServerName(aSessionId, aServerName);
      // A record whose termination type is already USER_LOGGED_OFF keeps it, so a logoff followed
      // by the container destroying the session is not reclassified as an expiry.
      if(stat != null && !UserSessionTerminationTypeEnum.USER_LOGGED_OFF.equals(stat.getTerminationType()))
      {
        log.debug("marking session [" + aSessionId + "] as expired");
        stat.markAsTerminated(UserSessionTerminationTypeEnum.SESSION_EXPIRED);
      }
    }
    catch(Throwable e)
    {
      log.error(e);
    }
  }

  
  public void serverIsInitializing(String aServerName)
  {
    try
    {
      log.info("*** The server is initializing...");
      
      // The inner catch logs a failure of this first call and still lets the second call below
      // run; a failure there is logged by the outer catch.
      try
      {
        log.debug("marking all previously active sessions on this server (" + aServerName + ") as shutdown");
        userSessionStatisticDao.markAllActiveAsShutdown(aServerName);
      }
      catch(Throwable ex)
      {
        log.error(ex);
      }
      
      log.debug("marking all active sessions on this server (" + aServerName + ") as shutdown");
      userSessionStatisticDao.markAllActiveAsShutdown(aServerName);
    }
    catch(Throwable e)
    {
      log.error(e);
    }
    
  }

  
  public void serverIsShuttingDown(String aServerName)
  {
    try
    {
      log.info("*** The server is shutting down...");
      
      log.debug("marking all active sessions as shutdown");
      // The server name limits the bulk update to sessions recorded for this server.
      userSessionStatisticDao.markAllActiveAsShutdown(aServerName);
    }
    catch(Throwable ex)
    {
      log.error(ex);
    }

  }

}
