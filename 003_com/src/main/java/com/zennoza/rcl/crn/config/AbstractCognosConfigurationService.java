/*
 * Passes endpoint status scans through to a configuration: one path uses the default
 * configuration, the other first looks a configuration up by name. Both hand the three flags on
 * unchanged and return the list of status changes that the configuration produces.
 */
package com.zennoza.rcl.crn.config;

import java.util.List;

public abstract class AbstractCognosConfigurationService implements ICognosConfigurationService {
    @Override
    public List<OnlineStatusChange> testDefaultConfigurationForStatusChanges(boolean aIsAutomatedScan, boolean aIncludeDispatchers, boolean aIncludeGateways) {
        return getDefaultConfiguration().testEndpointsForStatusChange(aIsAutomatedScan, aIncludeDispatchers, aIncludeGateways);
    }

    @Override
    public List<OnlineStatusChange> testConfigurationForStatusChanges(String aConfigName, boolean aIsAutomatedScan, boolean aIncludeDispatchers, boolean aIncludeGateways) {
        ICognosConfiguration config = getConfiguration(aConfigName);
        // An unknown name fails at once rather than returning an empty list.
        if(config == null) throw new IllegalArgumentException("Error - failed to find Cognos Configuration named [" + aConfigName + "]");
        return config.testEndpointsForStatusChange(aIsAutomatedScan, aIncludeDispatchers, aIncludeGateways);
    }
}
