/*
 * Reads the maximum number of concurrent security service threads from RclEnvironment and hands it
 * to the static CrnFacade setup when the startup framework calls initialize.
 */
package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.CrnFacade;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for initializing the maximum number of
 * concurrent security service threads.
 * 
 */
public class InitializeMaxSecurityThreadsStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(InitializeMaxSecurityThreadsStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        log.debug ("initializing Cognos client...");        
        // The limit is read once, at startup, and the call is static, so no facade instance or
        // bean lookup is involved.
        CrnFacade.initializeSecurityPrincipalConcurrency(RclEnvironment.getSecurityServiceMaxConcurrentThreads());        
    }
}
