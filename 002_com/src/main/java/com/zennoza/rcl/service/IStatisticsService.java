/*
 * Receives session and server life-cycle events: authentication, logoff, session destruction,
 * server start and server shutdown. It also reports the active sessions as a typed List of
 * UserSessionStatistic.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.stats.UserSessionStatistic;

import java.util.List;
import java.util.Locale;

public interface IStatisticsService
{
	String BEAN_NAME = "statisticsService";

	//----------------------------------------------------------------------------
	//  STATISTIC LIFE CYCLE
	//----------------------------------------------------------------------------

	List<UserSessionStatistic> getActiveUserSessions();

	/**
	 * Takes an IP client alias and a client hostname, a flag for whether the address is secured,
	 * the user agent and the Locale, together with the session id and the IRclUser.
	 */
	void userAuthenticated( String pSessionId, IRclUser rclUser,
			                String pUserIPAddressClientAlias, boolean userIPIsSecured, String pUserAgent,
			                String pUserIPAddressClientHostname, Locale pUserLocale);

	/**
	 * Logoff and session destruction are separate events that take the same two arguments, a
	 * session id and a user name.
	 */
	void sessionLoggedOff( String pSessionId, String pUserName );

	void sessionDestroyed( String pSessionId, String pUserName );
	
	void serverIsInitializing( String pLoggedOnUserName );

	void serverIsShuttingDown( String pLoggedOnUserName );

}
