/*
 * Registered as a servlet session listener, it logs the id of each new session. When a session
 * ends, it looks up the statisticsService bean and reports that session id together with this
 * host's name.
 */
package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.service.IStatisticsService;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logs session creation and records session destruction in the statistics service.
 */
public class RclSessionListener
    implements
        HttpSessionListener {

    private static final Log log = LogFactory.getLog(RclSessionListener.class);

    public RclSessionListener() {
        super();
    }

    /**
     * Called when session is created.
     * @param aHttpSessionEvent
     */
    public void sessionCreated(HttpSessionEvent aHttpSessionEvent) {

        log.debug("new session created [" + aHttpSessionEvent.getSession().getId() + "]");
    }

    /**
     * Called when session is destroyed.
     * @param aHttpSessionEvent
     */
    public void sessionDestroyed(HttpSessionEvent aHttpSessionEvent) {

        String sessionId = aHttpSessionEvent.getSession().getId();
        log.debug("session destroyed [" + sessionId + "]");

        // Fetched from the application context on every destroyed session rather than held in a
        // field, so that context must be available whenever a session ends.
        IStatisticsService statsService = (IStatisticsService) RclAppContext.getAppContext().getBean("statisticsService");
        // The host name from RclConstants is sent along with the session id.
        statsService.sessionDestroyed(sessionId, RclConstants.localHostName);
    }
}
