/*
 * Initializes the singleton RCL locale cache when the startup framework calls initialize, writing
 * debug messages before and after.
 */
package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.service.RclLocaleCache;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for initializing the RCL locale cache.
 *
 */
public class RclLocaleCacheStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(RclLocaleCacheStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        log.debug ("initializing RclLocaleCache...");
        // If initialize throws, the finishing debug message is not written, so its absence from
        // the log marks an incomplete cache setup.
        RclLocaleCache.getInstance().initialize();
        log.debug ("finished initialization of RclLocaleCache...");
    }
}
