package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.xml.AbstractElementHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.text.StrLookup;
import org.apache.commons.lang.text.StrSubstitutor;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * An {@link ICognosConfigurationService} implementation that reads a configuration from an XML file.
 *
 */
public class XmlCognosConfigurationService extends AbstractCognosConfigurationService implements ICognosConfigurationService {
    
    private static final Log log = LogFactory.getLog(XmlCognosConfigurationService.class);

    
    /**
     * Property for overriding the default config file location, using {@value #DEFAULT_CONFIG_LOCATION_VALUE}.  The
     * config file should contain a configuration schema compatible with this {@link XmlCognosConfigurationService}
     */
    private static final String CONFIG_LOCATION_PROPERTY = "com.zennoza.rcl.crn.config.configLocation";
    
    
    /**
     * Default location for CRN xml configuration data; <i>adf-cognos-config.xml</i>
     */
    private static final String DEFAULT_CONFIG_LOCATION_VALUE = "adf-cognos-config.xml";

    
    /**
     * Property to override which configuration is chosen by default as the application's configuration, <i>"com.zennoza.rcl.crn.config.defaultConfigName"</i>.  
     * Defaults to {@value #DEFAULT_CONFIG_NAME_VALUE}.
     */
    private static final String DEFAULT_CONFIG_NAME_PROPERTY = "com.zennoza.rcl.crn.config.defaultConfigName";
    
    private static final String DEFAULT_CONFIG_NAME_VALUE = "default";
    
    
    /**
     * Stays null until the first ensureConfigLoaded() call parses the XML; null is what marks the
     * configuration as not yet loaded.
     */
    private Map<String,ICognosConfiguration> configurations = null;
    private String configLocation;
    /**
     * Instantiated reflectively by newCognosConfiguration(), so any replacement must implement
     * ICognosConfiguration and have a public no-arg constructor.
     */
    private String cognosConfigurationClass = CognosConfiguration.class.getName();

    /**
     * Static, so ids are unique across every instance of this service in the class loader; the
     * first id handed out is 1, because incrementAndGet runs before returning.
     */
    private static AtomicLong nextId = new AtomicLong(0);

    
    /**
     * Creates and configures the XML based Cognos configuration service.  The location that can be read via {@link #getXmlConfigReader()}
     * is supplied as the parameter
     * 
     * @param aConfigLocation the location from which the XML configuration can be loaded, relative to classpath.
     */
    public XmlCognosConfigurationService(final String aConfigLocation) {
        // Only stored here; the location is not read until the first configuration lookup.
        this.configLocation = aConfigLocation;
    }

    /**
     * Default no-arg constructor; obtains a reader using the behavior of property {@value CONFIG_LOCATION_PROPERTY}, 
     * and if that's not set, using default of {@value DEFAULT_CONFIG_LOCATION_VALUE}
     * @see #XmlCognosConfigurationService(String)
     */
    public XmlCognosConfigurationService() {
        // The system property is read once, at construction; changing it later does not move an
        // existing instance.
        this(System.getProperty(CONFIG_LOCATION_PROPERTY, DEFAULT_CONFIG_LOCATION_VALUE));        
    }

    /**
     * Gets the configuration that's marked as <i>default</i> for this service instance.
     * The default mechanism of this implementation relies on the property {@value #DEFAULT_CONFIG_NAME_PROPERTY}
     * using <i>default</i> as the system-configured default value.  
     * Subclasses may override this method, but must take care to insure they:
     * <ul>
     * <li>return the proper configuration on each invocation</li>
     * <li>support each and every configuration returned via invocations of {@link #getAllConfigurations()}</li>
     * </ul>
     * 
     * @return the configuration set as default for this list of configurations, or <i>null</i> if none has that name
     */
    public ICognosConfiguration getDefaultConfiguration() {
        // Read on every call, so changing the property at runtime switches which configuration is
        // returned. A name with no matching configuration yields null.
        String defaultCfgName = System.getProperty(DEFAULT_CONFIG_NAME_PROPERTY, DEFAULT_CONFIG_NAME_VALUE);
        return getConfiguration(defaultCfgName);
    }

    /**
     * Returns an {@link ICognosConfiguration} instance bound given the provided parameter.  The default (and only implementation) of
     * this method returns a config instance by name.  
     * Subclasses may override this method, but must take care to insure they:
     * <ul>
     * <li>return the proper configuration on each invocation</li>
     * <li>support each and every configuration returned via invocations of {@link #getAllConfigurations()}</li>
     * </ul>
     * 
     * @param aConfigName the name of the configuration to return
     * @return Returns an {@link ICognosConfiguration} instance bound to the provided name
     */
    public ICognosConfiguration getConfiguration(final String aConfigName) {
        // The first call parses the XML file; later calls reuse the parsed map.
        ensureConfigLoaded();
        return this.configurations.get(aConfigName);
    }

    /**
     * Returns all the configurations that this service is configured for, as an unmodifiable 
     * view of the configurations backing this service.
     * 
     * @return configurations that this service is configured for, never null
     */
    public Map<String,ICognosConfiguration> getAllConfigurations() {
        ensureConfigLoaded();
        // A view, not a copy: later add, update or delete calls show through it.
        return Collections.unmodifiableMap(this.configurations);        
    }
    
    /**
     * Parse all the configured instances to find and return an instance matching the supplied <i>aCognosInstanceId</i>, or <i>null</i> if not found.
     * @param aCognosInstanceId the targeted cognos instance (pk) id
     * @return the located cognos instance, or <i>null</i> if none matching was found
     */
    public ICognosInstance getCognosInstance(final Long aCognosInstanceId) {
        ensureConfigLoaded();
        ICognosInstance result = null;
        // Iteration follows HashMap order, so if two configurations hold the same instance id,
        // which one is returned is not fixed.
        for (ICognosConfiguration eachConfig : this.configurations.values()) {
            result = eachConfig.getCognosInstance(aCognosInstanceId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

        
    /**
     * Creates a {@link CognosConfiguration} instance.  This implementation uses the property <code>cognosConfigurationClass</code> to determine class
     * to instantiate.  Subclasses may utilize an alternate method of constructing an instance of {@link ICognosConfiguration}.
     * 
     * @return a new {@link ICognosConfiguration} instance.
     */
    protected ICognosConfiguration newCognosConfiguration() {
        try {
            // Any failure, including an unknown class name or a class that is not an
            // ICognosConfiguration (ClassCastException), is logged and rethrown as
            // RuntimeException.
            return (ICognosConfiguration) Class.forName(this.cognosConfigurationClass).newInstance();
        } catch (Exception e) {
            log.error("while trying to instantiate class [" + this.cognosConfigurationClass + "], exception was [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads configuration data from the XML configuration if it has not been loaded yet.
     */
    private synchronized void ensureConfigLoaded() {
        // Synchronized so that concurrent first callers parse the file only once. If parsing
        // throws, the field stays null and the next call tries again.
        if (this.configurations == null) {
            parseConfigFile(this.getXmlConfigReader());
        }
    }
    
    /**
     * Instantiate all objects and set all properties via parsing the provided XML reader onto <i>configurations</i>.
     * @param anXmlReader provides the XML configuration file
     * @see #ensureConfigLoaded()
     */
    private void parseConfigFile(final Reader anXmlReader) {
        try {
            StopWatch stopWatch = new StopWatch();
            stopWatch.start();
            // read the configuration definition
            SAXReader saxReader = new SAXReader();
            // never resolve external entities or DTDs
            saxReader.setEntityResolver(new EntityResolver() {
                // Answering every DTD or external entity with empty input keeps the parser from
                // opening any file or URL while reading the configuration.
                public InputSource resolveEntity(final String aPublicId, final String aSystemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The handler builds the objects as elements open and close; its map becomes the
            // service's map only after the whole document parsed.
            ElementHandler elementHandler = new ElementHandler();
            saxReader.setDefaultHandler(elementHandler);
            saxReader.read(anXmlReader);
            stopWatch.stop();
            log.debug("took [" + stopWatch.toString() + "] to parse XML");
            // use result of xml parsing to set the object instances.
            this.configurations = elementHandler.getConfigurations();
        } catch (DocumentException e) {
            // On failure the field is left null, so the service stays unloaded rather than
            // half-loaded.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    
    /** 
     * {@inheritDoc}
     */
    public void addConfiguration(ICognosConfiguration aNewConfiguration) {
        ensureConfigLoaded();
        // Keyed by name, so an existing configuration with the same name is replaced.
        this.configurations.put(aNewConfiguration.getName(), aNewConfiguration);
        onConfigurationWasChanged();
    }

    /** 
     * {@inheritDoc}
     */
    public void deleteConfiguration(ICognosConfiguration aTargetConfiguration) {
        ensureConfigLoaded();
        // Removes whatever configuration is stored under this name, even if it is a different
        // object from the argument.
        this.configurations.remove(aTargetConfiguration.getName());
        onConfigurationWasChanged();
    }

    /**
     * Stores the given configuration, replacing any configuration with the same name.
     */
    public void updateConfiguration(ICognosConfiguration aTargetConfiguration) {
        ensureConfigLoaded();
        this.configurations.put(aTargetConfiguration.getName(),aTargetConfiguration);
        onConfigurationWasChanged();
    }

    /**
     * Overridden by derived classes, triggered whenever the configuration has been changed.
     * This implementation does nothing.
     */
    protected void onConfigurationWasChanged() {
        // do nothing
    }

    /**
     * Gets the next numeric value that can be used as an ID for configuration object instances.
     * @return the next id for a config/xml node
     */
    protected long getNextConfigId() {
        return nextId.incrementAndGet();
    }
    
    
    /**
     * Implements a simple element handler to build up all the config objects in-memory.
     */
    protected class ElementHandler extends AbstractElementHandler implements org.dom4j.ElementHandler { 
    
        /**
         * Keyed by the config "name" attribute; a later config element with the same name replaces
         * an earlier one.
         */
        private Map<String,ICognosConfiguration> configurations = new HashMap<String,ICognosConfiguration>();
    
        
        /**
         * These track the most recently opened element of each kind. Child elements are attached
         * to them, so cognosInstance must sit inside config, and credential inside cognosInstance.
         */
        private ICognosConfiguration currentConfig;
        private ICognosInstance currentInstance;
        private INamedCognosCredential currentCredential;

        /**
         * Gets a map of the configurations parsed.  Only successfully when this handler has been successfully used to parse the XML.
         *  
         * @return a map, keyed by ICognosConfiguration.getName() value, that contains all the parsed out configurations.
         */
        public Map<String,ICognosConfiguration> getConfigurations() {
            return this.configurations;
        }
        
        /**
         * Elements whose data is in attributes are handled when they open. Elements that need
         * their text are handled in onEnd, where the text is complete.
         */
        public void onStart(final ElementPath aElementPath) {
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();
            
            if ("config".equals(tagName)) {  
                this.currentConfig = XmlCognosConfigurationService.this.newCognosConfiguration();
                // Absent name or routingAlgorithm attributes are passed on as null.
                this.currentConfig.setName(element.attributeValue("name"));
                this.currentConfig.setRoutingAlgorithm(element.attributeValue("routingAlgorithm"));
            } 
            else if ("cognosInstance".equals(tagName)) {
                // Needs an open config element; a cognosInstance outside one fails here because
                // currentConfig is null.
                this.currentInstance = this.currentConfig.addCognosInstance(element.attributeValue("name"));
                // A missing status attribute counts as ONLINE.
                this.currentInstance.setOnlineStatus(
                        OnlineStatusEnum.parseFromValue(element.attributeValue("status", OnlineStatusEnum.ONLINE.getName()))
                );
                // All three timeout attributes are required: a missing or non-numeric value makes
                // Integer.parseInt throw NumberFormatException.
                this.currentInstance.setDefaultSdkTimeout(Integer.parseInt(element.attributeValue("defaultSdkTimeout")));
                this.currentInstance.setDefaultPrimaryWaitThreshold(Integer.parseInt(element.attributeValue("defaultPrimaryWait")));
                this.currentInstance.setDefaultSecondaryWaitThreshold(Integer.parseInt(element.attributeValue("defaultSecondaryWait")));
                
                String xssEncodingAttr = element.attributeValue("isXSSEncoded"); 
                // Absent means false; only a case-insensitive "true" turns encoding on.
                boolean xssEncoding = xssEncodingAttr != null && Boolean.parseBoolean(xssEncodingAttr);
                log.debug("is xss encoded " + xssEncoding);
                
                this.currentInstance.setXSSEncoded(xssEncoding);

            }
            else if ("credential".equals(tagName)) {
                // Needs a preceding cognosInstance; the credential is attached to the last one
                // opened.
                this.currentCredential =  this.currentInstance.addNamedCognosCredential(element.attributeValue("name"));
            }
        }
        
        public void onEnd(final ElementPath aElementPath) {
            Element element = aElementPath.getCurrent();
            String tagName = element.getName();
            
            if ("config".equals(tagName)) {
                // Stored only when the config element closes, so every child has already been
                // attached.
                this.configurations.put(this.currentConfig.getName(),this.currentConfig);
                // Cleared so that a cognosInstance after this config cannot attach to it.
                this.currentConfig = null;
            } 
            else if ("gateway".equals(tagName)) {
                // The trimmed element text is the endpoint address; attributes are applied after
                // the endpoint is created.
                ICognosGateway gateway = this.currentInstance.addCognosGateway(element.getTextTrim());
                parseEndpointAttributes(element,gateway);
                
                String cookieDomain = element.attributeValue("cookieDomain");
                if (cookieDomain!=null) { 
                    gateway.setCookieDomain(cookieDomain); 
                }
                String cookiePath = element.attributeValue("cookiePath");
                if (cookiePath!=null) { 
                    gateway.setCookiePath(cookiePath);
                }
                // A null result leaves the gateway's lifespan at whatever it already holds.
                Integer cookieLifeSpan = super.getIntegerAttribute(element, "cookieLifespan", false);
                if (cookieLifeSpan != null) { 
                    gateway.setCookieLifespanSeconds(cookieLifeSpan); 
                }
            }
            else if ("dispatcher".equals(tagName)) {
                ICognosDispatcher dispatcher = this.currentInstance.addCognosDispatcher(element.getTextTrim());
                parseEndpointAttributes(element,dispatcher);  
            }
            else if ("namespace".equals(tagName)) {
                // namespace, userId and password go to the last credential opened, which is never
                // cleared, so they must follow a credential element.
                this.currentCredential.setNamespace(element.getTextTrim());
            }
            else if ("userId".equals(tagName)) {
                this.currentCredential.setUserName(element.getTextTrim());
            }
            else if ("password".equals(tagName)) {
                // Stored exactly as written in the file, apart from trimming.
                this.currentCredential.setPassword(element.getTextTrim());
            }
        }

        private void parseEndpointAttributes(final Element aElement, final ICognosEndpoint anEndpoint) {
            anEndpoint.setOnlineStatus(
                    OnlineStatusEnum.parseFromValue(aElement.attributeValue("status", OnlineStatusEnum.ONLINE.getName()))
            );
            
            // Defaults to true when absent; any value other than a case-insensitive "true" gives
            // false.
            anEndpoint.setAutoScanForStatusChanges(Boolean.parseBoolean(aElement.attributeValue("autoScan", "true")));
            
            // The ping URL is derived only when none is given, which is after the address was set
            // by addCognosGateway or addCognosDispatcher.
            String pingUrl = aElement.attributeValue("pingUrl");
            // set the default URL based on derived values from the defined endpoint
            anEndpoint.setPingUrl(pingUrl != null? pingUrl : anEndpoint.deriveDefaultPingUrl());
        }
    }

    /**
     * Reads the entire XML configuration file first in memory, performs variable substitution in the file's contents in memory, 
     * and returns a {@link Reader} backed onto the recently substituted in-memory contents.  
     * Default behavior supports system property substitution at recognized location via {@link #getConfigFileVariableResolver()}.
     */
    protected Reader getXmlConfigReader() {
        InputStream inputStream = null;
        try {
            // Classpath first, then the file system; see getInputStream.
            inputStream = getInputStream(configLocation);
    
            // convert the file contents to in-memory text
            String xmlContent = IOUtils.toString(inputStream);
    
            // parse the contents as is, then variable substitute the result "in-memory" via the variable resolver
            StrSubstitutor strSubstitutor = getConfigFileVariableResolver(); 
            // ${name} placeholders become system property values, e.g. with -Dcrn.port=9300,
            // "host:${crn.port}" becomes "host:9300"; unknown names stay unchanged. This runs
            // before XML parsing, so a value containing '<' or '&' changes the markup.
            String xmlWithVariablesReplaced = strSubstitutor.replace(xmlContent); 
            return new StringReader(xmlWithVariablesReplaced);
        } catch (IOException e) {
            log.error("failed to load config file [" + this.configLocation + "], exception was [" + e.getMessage() + "]", e);
            // Only IOException is wrapped here; the IllegalArgumentException from getInputStream
            // passes through as is.
            throw new RuntimeException(e);
        } finally { IOUtils.closeQuietly(inputStream); }
    }

    /**
     * Gets an input stream either from classpath, or as a file on the system.  Returns immediately upon successful discovery.
     * @param aConfigLocation location of the resource to load
     * @return the contents of the resource location as an {@link InputStream}
     * @throws FileNotFoundException if the file exists but cannot be opened
     */
    private InputStream getInputStream(final String aConfigLocation) throws FileNotFoundException {
        // first look onto the classpath, else try interpreting as a file on the filesystem
        InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(this.configLocation);
        // Not on the classpath, so a relative path is resolved against the working directory.
        if (stream == null) {
            // interpret as a file
            File f = new File(aConfigLocation);
            // A path that exists but cannot be opened, such as a directory, throws
            // FileNotFoundException from the FileInputStream constructor.
            if (f.exists()) {
                stream = new FileInputStream(f);
            }
            else { 
                String errorMsg = "failed to load resource [" + aConfigLocation + "] from class path or as file [" + f.getAbsolutePath() + "]"; 
                log.error(errorMsg);
                // Thrown when the location is found neither on the classpath nor as a file.
                throw new IllegalArgumentException(errorMsg);
            }
        }
        return stream;
    }

    /**
     * Gets an <i>Apache Commons</i> backed {@link StrSubstitutor} to be used for runtime substitution of variables in XML configuration files.  The 
     * implementation returns a new instance of {@link StrSubstitutor} that is configured with a lookup chain of:
     * <pre>
     *   ( System.getProperties() )
     * </pre>
     * <p>
     * Derived classes should feel free to override this method to provide their own style of variable resolution via obtaining 
     * an {@link StrSubstitutor} instance using an alternative {@link StrLookup}
     * 
     * @return creates and returns an {@link StrSubstitutor} properly configured in the provided context outlined above.
     */
    protected StrSubstitutor getConfigFileVariableResolver() {
        // A new substitutor on each call, looking up system properties as they are at that moment.
        return new StrSubstitutor(StrLookup.systemPropertiesLookup());
    }
    
    public String getConfigLocation() {
        return configLocation;
    }

    public String getCognosConfigurationClass() {
        return cognosConfigurationClass;
    }
    
    /**
     * Sets the class as a String, fully qualified, to instantiate when creating a CognosConfiguration implementation via the string.
     * @param aCognosConfigurationClass the fully qualified class name
     */
    public void setCognosConfigurationClass(String aCognosConfigurationClass) {
        this.cognosConfigurationClass = aCognosConfigurationClass;
    }

    /**
     * Has no effect once the configuration has been loaded, because loading happens only while the
     * map is null.
     */
    public void setConfigLocation(String aConfigLocation) {
        this.configLocation = aConfigLocation;
    }

    /**
     * {@inheritDoc}
     */
    public void updatePasswordEncryption() {
        // Always throws; this service has no password encryption to update.
        throw new UnsupportedOperationException("XmlCognosConfigurationService does not implement updatePasswordEncryption");
    } 
    
}
