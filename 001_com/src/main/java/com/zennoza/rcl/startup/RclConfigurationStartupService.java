package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.ftl.web.DebuggerWindowFilter;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.IRclConfigurationService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for initializing the RCL system configuration.
 *
 */
public class RclConfigurationStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(RclConfigurationStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        log.debug ("initializing RclConfigurationStartupService...");
        
        // The bean is looked up in the shared RCL application context, which must be available
        // before this service runs.
        IRclConfigurationService configService = 
            (IRclConfigurationService)AbstractRclAppContext.getAppContext().getBean("rclConfigurationService");
        // This call stays ahead of the filter refresh so that the filter reads the initialized
        // configuration.
        configService.initialize();
        
        // let the debugger window filter pick up the freshly initialized configuration
        DebuggerWindowFilter.refreshConfig();
    }
}
