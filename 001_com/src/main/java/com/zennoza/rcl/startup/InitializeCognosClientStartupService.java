/*
 * Initializes the Cognos client at startup. It looks up the configuration service bean in the RCL
 * application context, takes that service's default configuration, and asks the configuration's
 * service-account CRN facade to initialize the client.
 */
package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for initializing the Cognos client.
 * 
 */
public class InitializeCognosClientStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(InitializeCognosClientStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        log.debug ("initializing Cognos client...");
        // The cast assumes the bean named cognosConfigurationService implements
        // ICognosConfigurationService; if it does not, a ClassCastException ends this step.
        ICognosConfigurationService cognosConfigService = 
            (ICognosConfigurationService)(AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService"));
        ICognosConfiguration config = cognosConfigService.getDefaultConfiguration();
        CrnFacade facade = config.getServiceAccountCrnFacade();        
        // Only the default configuration's service-account facade is initialized here.
        facade.initializeCognosClinet();
    }
}
