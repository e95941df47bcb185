/*
 * Serves Cognos configurations built lazily from properties. The first call to any lookup or
 * change method builds one configuration named "default", holding one instance with one
 * dispatcher, one gateway and a service-account credential, all read from the injected Properties
 * or, if none were set, from system properties. setProperties must therefore run before that first
 * call to take effect. Configurations live in a map keyed by name, so adding or updating one with
 * an existing name replaces the earlier entry.
 */
package com.zennoza.rcl.crn.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PropertyBasedCognosConfigurationService extends AbstractCognosConfigurationService implements ICognosConfigurationService {

    private static final Log log = LogFactory.getLog(PropertyBasedCognosConfigurationService.class);

    private static final String DEFAULT_COGNOS_INSTANCE_NAME = "default";
    private static final String DEFAULT_CONFIG_NAME = "default";

    /**
     * Null means not yet loaded; ensureConfigLoaded builds it on first use.
     */
    private Map<String,ICognosConfiguration> configurations = null;
    /**
     * Instantiated reflectively, so the class needs a public no-argument constructor and must
     * implement ICognosConfiguration.
     */
    private String cognosConfigurationClass = CognosConfiguration.class.getName();

    private Properties properties;

    public ICognosConfiguration getDefaultConfiguration() {
        ensureConfigLoaded();
        return getConfiguration(DEFAULT_CONFIG_NAME);
    }

    public ICognosConfiguration getConfiguration(String aConfigName) {
        ensureConfigLoaded();
        return configurations.get(aConfigName);
    }

    public Map<String, ICognosConfiguration> getAllConfigurations() {
        ensureConfigLoaded();
        // Read-only view: callers see later adds and deletes but cannot change the map through it.
        return Collections.unmodifiableMap(configurations);
    }

    public void addConfiguration(ICognosConfiguration aNewConfiguration) {
        ensureConfigLoaded();
        Validate.notNull(aNewConfiguration);
        // The key is the name at the time of adding; renaming the configuration later does not
        // move its entry.
        configurations.put(aNewConfiguration.getName(),aNewConfiguration);
    }

    public void deleteConfiguration(ICognosConfiguration aTargetConfiguration) {
        ensureConfigLoaded();
        Validate.notNull(aTargetConfiguration);
        configurations.remove(aTargetConfiguration.getName());
    }

    public void updateConfiguration(ICognosConfiguration aTargetConfiguration) {
        ensureConfigLoaded();
        Validate.notNull(aTargetConfiguration);
        configurations.put(aTargetConfiguration.getName(), aTargetConfiguration);
    }

    public ICognosInstance getCognosInstance(Long aCognosInstanceId) {
        ensureConfigLoaded();
        ICognosInstance cognosInstance = null;
        // Returns the first match in HashMap order, which is unspecified if two configurations
        // hold the same id.
        for (ICognosConfiguration eachConfig : configurations.values()) {
            cognosInstance = eachConfig.getCognosInstance(aCognosInstanceId);
            if (cognosInstance != null) {
                return cognosInstance;
            }
        }
        return null;
    }

    protected ICognosConfiguration newCognosConfiguration() {
        try {
            return (ICognosConfiguration) Class.forName(cognosConfigurationClass).newInstance();
        } catch (Exception e) {
            // Logged and rethrown unchecked, leaving configurations null so the next call tries
            // again.
            log.error("while trying to instantiate class ["+cognosConfigurationClass+"], exception was ["+e.getMessage()+"]",e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that concurrent first callers build only one default configuration.
     */
    protected synchronized void ensureConfigLoaded() {
        if (configurations == null) {
            ICognosConfiguration config = newCognosConfiguration();
            config.setName(DEFAULT_CONFIG_NAME);
            ICognosInstance cognosInstance = config.addCognosInstance(DEFAULT_COGNOS_INSTANCE_NAME);

            // set up the one dispatcher and the one gateway
            cognosInstance.addCognosDispatcher(getPropertyValue("rcl.crn.sdk.endpoint"));
            // A missing property passes null as the endpoint.
            cognosInstance.addCognosGateway(getPropertyValue("rcl.crn.browser.endpoint"));

            INamedCognosCredential credential = cognosInstance.addNamedCognosCredential(INamedCognosCredential.SERVICE_ACCOUNT);
            credential.setNamespace(getPropertyValue("crn.security.namespace"));
            credential.setUserName(getPropertyValue("crn.security.user"));
            credential.setPassword(getPropertyValue("crn.security.password"));

            // The map is assigned only after the configuration is fully built, so a failure above
            // leaves it null and the next call starts over.
            configurations = new HashMap<String,ICognosConfiguration>();
            configurations.put(DEFAULT_CONFIG_NAME,config);
        }
    }

    protected String getPropertyValue(String aPropertyName) {
        // Once a Properties object is set, system properties are not consulted even for missing
        // keys: with properties lacking "crn.security.user", the user name is null despite any
        // matching system property.
        return (properties != null) ?
               (properties.getProperty(aPropertyName)) :
               (System.getProperty(aPropertyName));
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties aProperties) {
        properties = aProperties;
    }

    // PropertyBasedCognosConfigurationService does not have any encrypted items and thus this is unsupported
    public void updatePasswordEncryption()
    {
        // Always throws, since the credentials here come straight from properties.
        throw new UnsupportedOperationException("PropertyBasedCognosConfigurationService does not implement updatePasswordEncryption");    
    }
}
