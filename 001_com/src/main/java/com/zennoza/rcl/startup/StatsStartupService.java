package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.service.IStatisticsService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for notifying the statistics service
 * about server startup and shutdown.
 * 
 */
public class StatsStartupService implements StartupService {
	private static final Log log = LogFactory.getLog(RclConfigurationStartupService.class);

	public void initialize (StartupServiceContext aContext) throws StartupSvcFailedException {
		log.debug ("initializing stats service...");
		
		// if user sessions are being tracked, notify the statistics service that the server is initializing
		if (RclEnvironment.isRclStatsUserSessionTrackingEnabled()) {
            IStatisticsService statsService =
                (IStatisticsService)AbstractRclAppContext.getAppContext().getBean("statisticsService");
            // The shutdown hook below reports the same RclConstants.localHostName, so the startup
            // and shutdown events name the same host.
            statsService.serverIsInitializing(RclConstants.localHostName);
        }
        
		// add shutdown hook so that the server shutdown will be recorded if user sessions 
		// are being tracked
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
        	// The tracking flag is checked again at shutdown, so shutdown is recorded only if
        	// tracking is enabled at that moment. A hook is added on every call of initialize.
        	public void run() {        		
    	        if (RclEnvironment.isRclStatsUserSessionTrackingEnabled()) {
    	        	log.debug("running shutdown hook, telling stats service the server is shutting down");
    	            IStatisticsService statsService =
    	                (IStatisticsService)AbstractRclAppContext.getAppContext().getBean("statisticsService");
    	            statsService.serverIsShuttingDown(RclConstants.localHostName);
    	        }
        	}
        }));
	}
}
