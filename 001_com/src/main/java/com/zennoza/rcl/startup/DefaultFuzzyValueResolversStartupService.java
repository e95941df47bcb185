/*
 * Registers two fuzzy value resolvers, one for abstract dates and one for time zones, with the
 * shared parameter registry singleton when the startup framework calls initialize.
 */
package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.core.ParameterRegistry;
import com.zennoza.rcl.core.dao.DefaultFuzzyValueResolvers;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for registering the default resolvers with the parameter registry.
 * @see DefaultFuzzyValueResolvers for more details.
 * 
 */
public class DefaultFuzzyValueResolversStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(DefaultFuzzyValueResolversStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        log.debug ("registering example resolvers...");     
        // Each registration creates a new resolver instance, and both go to the same
        // ParameterRegistry.getInstance() object, the date resolver first and then the time zone
        // resolver.
        ParameterRegistry.getInstance().registerResolver (new DefaultFuzzyValueResolvers.AbstractDateResolver());
        ParameterRegistry.getInstance().registerResolver (new DefaultFuzzyValueResolvers.TimeZoneResolver());
    }
}
