/*
 * Loads dispatcher policies once for a single shared instance, reading an XML resource on the
 * classpath and keying each policy by its configuration's named endpoint. The first getService
 * call triggers the holder class's static initializer, which runs the constructor and so runs
 * _initialize once. Digester turns the XML into a DispatcherRegistry. For each configuration, the
 * policy class is loaded by name, given a list of CrnSettings built from the endpoints, and stored
 * in dispatcherMap. Errors go through handleError, which logs them and puts a
 * CredentialDispatcherPolicy into the single dispatchPolicy field.
 */
package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.dispatch.model.DispatcherConfiguration;
import com.zennoza.rcl.crn.dispatch.model.DispatcherRegistry;
import com.zennoza.rcl.crn.dispatch.model.Endpoint;
import com.zennoza.rcl.crn.dispatch.policy.CredentialDispatcherPolicy;
import com.zennoza.rcl.crn.dispatch.policy.DispatcherPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.digester.Digester;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;

/**
 * Provides multiple dispatch configurations, one dispatcher policy per named endpoint.
 */
public class CrnMultiProxyDispatcher implements Serializable {

    protected transient Log log = LogFactory.getLog(getClass());

    private static final long serialVersionUID = 2L;

    /**
     * Holds the policy of the last configuration processed, unless a later error makes handleError
     * replace it with a CredentialDispatcherPolicy; getDispatchPolicy() without arguments returns
     * it.
     */
    private DispatcherPolicy dispatchPolicy;

    /**
     * Overwritten for each configuration as the loop runs, so an error message names the policy
     * class that was being loaded when the failure happened.
     */
    private String distributionPolicyClassName;

    /**
     * Map of <code>{@link DispatcherConfiguration#getNamedEndPoint()}</code> to <code>{@link DispatcherPolicy}</code>.
     */
    private Map<String, DispatcherPolicy> dispatcherMap = new ConcurrentHashMap<String, DispatcherPolicy>();

    /**
     * Read only by the constructor, so calling the setter after construction does not reload the
     * configuration; the catch blocks also quote this field in their messages.
     */
    private String dispatcherConfigurationFile = "/dispatch/dispatcher-configuration.xml";

    /**
     * Each construction parses the configuration again, so an instance made directly has its own
     * map, separate from the instance returned by getService.
     */
    protected CrnMultiProxyDispatcher() {
        super();

        _initialize(dispatcherConfigurationFile);
    }


    private static class CrnMultiProxyDispatcherInternal {

        /**
         * The JVM initializes this field the first time getService touches the class, which builds
         * the single instance lazily without explicit locking; an unchecked exception from the
         * constructor surfaces as ExceptionInInitializerError.
         */
        static final CrnMultiProxyDispatcher _this = new CrnMultiProxyDispatcher();

    }

    public static CrnMultiProxyDispatcher getService() {

        return CrnMultiProxyDispatcherInternal._this;
    }

    private void _initialize(String aPath) {
        try {
            // Set up the digester
            Digester digester = new Digester();
            digester.setValidating(true);

            // Each rule fires on the element path shown. addObjectCreate pushes a new object when
            // the element opens, addBeanPropertySetter copies the element's body text into the
            // named property, and addSetNext passes the finished child to a method on its parent.
            // As a result, each dispatcher-configuration reaches
            // DispatcherRegistry.addConfiguration and each endpoint reaches
            // DispatcherConfiguration.addEndpoint.
            digester.addObjectCreate("configurations",
                                     DispatcherRegistry.class);
            digester.addObjectCreate("configurations/dispatcher-configuration",
                                     DispatcherConfiguration.class);
            // The configuration's key comes from the dispatcher-url inside named-endpoint.
            // getDispatchPolicy(CrnSettings) later looks it up by URL.toExternalForm, so this text
            // must match that form exactly.
            digester.addBeanPropertySetter("configurations/dispatcher-configuration/named-endpoint/dispatcher-url",
                                           "namedEndPoint");
            digester.addBeanPropertySetter("configurations/dispatcher-configuration/distribution-policy-class",
                                           "policyClassName");
            digester.addSetNext("configurations/dispatcher-configuration",
                                "addConfiguration");

            digester.addObjectCreate("configurations/dispatcher-configuration/endpoints/endpoint",
                                     Endpoint.class);

            digester.addBeanPropertySetter("configurations/dispatcher-configuration/endpoints/endpoint/dispatcher-url",
                                           "dispatcherUrl");
            digester.addBeanPropertySetter("configurations/dispatcher-configuration/endpoints/endpoint/gateway-url",
                                           "gatewayUrl");
            digester.addBeanPropertySetter("configurations/dispatcher-configuration/endpoints/endpoint/policy-class",
                                           "policy");
            digester.addBeanPropertySetter("configurations/dispatcher-configuration/endpoints/endpoint/timeout",
                                           "timeout");
            digester.addSetNext("configurations/dispatcher-configuration/endpoints/endpoint",
                                "addEndpoint"
            );

            // Parse the dispatcher configuration file,  build the object tree and inject into the
            // multi dispatcher
            InputStream input = getClass().getResourceAsStream(aPath);


            DispatcherRegistry cfgs;
            try {
                // The stream is closed in the finally block whether parsing succeeds or throws.
                cfgs = (DispatcherRegistry)digester.parse(input);
            } finally {
                if (input != null) {
                    input.close();
                }
            }

            for (DispatcherConfiguration config : cfgs.getConfigurationList()) {
                distributionPolicyClassName = config.getPolicyClassName();
                // A missing policy class name logs an error and sets the fallback in the
                // dispatchPolicy field, but this configuration is skipped and gets no entry in
                // dispatcherMap.
                if (distributionPolicyClassName == null) {
                    handleError("Dispatcher policy class name cannot be null. Exiting now", null);
                    //as the distribution class name is null, we dont know how to handle the rest of this dispatch configuration.
                    continue;
                }

                // Prefers the thread's context class loader and falls back to this class's own
                // loader when the thread has none set.
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                if (classLoader == null) {
                    classLoader = getClass().getClassLoader();
                }
                // Load the policy class
                dispatchPolicy = (DispatcherPolicy)(classLoader.loadClass(distributionPolicyClassName)).newInstance();

                if (dispatchPolicy == null)
                    continue;


                // Fill in the list of available dispatchers (and associated gateways)
                List<CrnSettings> dispatcherConfigurationList = new CopyOnWriteArrayList<CrnSettings>();
                // Each endpoint becomes one CrnSettings built from its dispatcher URL, gateway URL
                // and timeout. A malformed URL throws MalformedURLException, which is an
                // IOException, so it ends the loop and every later configuration is skipped.
                for (Endpoint endpoint : config.getEndPoints()) {
                    CrnSettings crnSettings =
                        new CrnSettings(new URL(endpoint.getDispatcherUrl()), new URL(endpoint.getGatewayUrl()),
                                        endpoint.getTimeout());
                    dispatcherConfigurationList.add(crnSettings);
                }
                // Pass in the actual list of available servers
                dispatchPolicy.setList(dispatcherConfigurationList);

                // A later configuration with the same named endpoint replaces the earlier one's
                // policy.
                dispatcherMap.put(config.getNamedEndPoint(), dispatchPolicy);
            }

        } catch (SAXException e) {
            // Every catch ends in handleError, so construction completes and any policies already
            // put in the map remain usable.
            String msg = "Error parsing dispatcher configuration file from path '" + dispatcherConfigurationFile + "'. " +
                         e.getMessage();
            handleError(msg, e);
        } catch (IOException e) {
            String msg = "Error loading dispatcher configuration file from path '" + dispatcherConfigurationFile + "'. " +
                         e.getMessage();
            handleError(msg, e);
        } catch (ClassNotFoundException e) {
            String msg = "Cannot find proxy distribution policy class '" + distributionPolicyClassName + "'. " +
                         e.getMessage();
            handleError(msg, e);
        } catch (IllegalAccessException e) {
            String msg =
                "Insufficient privileges to access proxy distribution policy class '" + distributionPolicyClassName +
                "'. " + e.getMessage();
            handleError(msg, e);
        } catch (InstantiationException e) {
            String msg =
                "Cannot instantiate instance of proxy distribution policy class '" + distributionPolicyClassName + "'. " +
                e.getMessage();
            handleError(msg, e);
        }

    }


    /**
     * Logs the error and falls back to a {@link CredentialDispatcherPolicy}.
     */
    private void handleError(String aMessage, Exception aException) {
        // The fallback policy is assigned only to the dispatchPolicy field, never to
        // dispatcherMap. A null exception leaves the cause out of the log text, and any exception
        // raised here is logged as fatal instead of being thrown.
        try {
            log.error(aMessage + ((aException != null) ? " Caused by: " + aException.getMessage() : ""));

            dispatchPolicy = new CredentialDispatcherPolicy();
        }
        catch(Exception ex) {
            log.fatal("Failed to initialize proxy dispatcher. Caused by: " + ex.getMessage());
        }
    }

    public String getDispatcherConfigurationFile() {
        return dispatcherConfigurationFile;
    }

    public void setDispatcherConfigurationFile(String aDispatcherConfigurationFile) {
        dispatcherConfigurationFile = aDispatcherConfigurationFile;
    }

    public String getDistributionPolicyClassName() {
        return distributionPolicyClassName;
    }

    public void setDistributionPolicyClassName(String aDistributionPolicyClassName) {
        distributionPolicyClassName = aDistributionPolicyClassName;
    }

    public DispatcherPolicy getDispatchPolicy() {
        return dispatchPolicy;
    }

    public DispatcherPolicy getDispatchPolicy(CrnSettings aNamedEndpoint) {
        // Looks up by the endpoint's dispatcher URL in external form and returns null when no
        // configuration used that text as its named endpoint; a null argument or a null dispatcher
        // URL throws NullPointerException.
        return dispatcherMap.get(aNamedEndpoint.getDispatcherUrl().toExternalForm());
    }

    public void setDispatchPolicy(DispatcherPolicy aDispatchPolicy) {
        dispatchPolicy = aDispatchPolicy;
    }

    public Map<String, DispatcherPolicy> getDispatcherMap() {
        // Returns the field itself, so changes made through the returned map affect later lookups.
        return dispatcherMap;
    }

    public void setDispatcherMap(Map<String, DispatcherPolicy> aDispatcherMap) {
        // Replaces the map outright, so later lookups use the new map and the entries loaded from
        // the file are no longer reachable through this instance.
        dispatcherMap = aDispatcherMap;
    }
}
