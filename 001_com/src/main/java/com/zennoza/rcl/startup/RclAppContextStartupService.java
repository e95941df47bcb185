package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;

/**
 * This system startup service is responsible for initializing the RCL application context.
 *
 */
public class RclAppContextStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(RclAppContextStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        // set the RCL customer environment classloader so that dynamic classes will be
        // loaded with the correct class loader
        ApplicationContext springAppContext = 
        			(ApplicationContext)aContext.getParameters().get("applicationContext");
        // The Spring context is taken from the startup parameters under "applicationContext", not
        // from AbstractRclAppContext; if that entry is absent, this getBean call throws a
        // NullPointerException.
        IRclCustomerEnvironment customerEnv = 
            (IRclCustomerEnvironment)springAppContext.getBean("rclCustomerEnvironment");
        // The loader of this service's own class is used, so dynamic classes resolve against the
        // loader that loaded this startup package.
        customerEnv.setClassLoaderForDynamicClasses (this.getClass().getClassLoader());
    }
}
