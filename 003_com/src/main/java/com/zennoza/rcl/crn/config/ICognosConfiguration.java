package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;

import java.util.List;
import java.util.Set;

/**
 * A named set of cognos instances plus the routing algorithm that chooses among them. Services key
 * configurations by getName() when stored, so renaming one after adding it leaves it under its old
 * key.
 */
public interface ICognosConfiguration {

    /**
     * Persistent key, separate from the JVM-internal name returned by getName.
     */
    void setId(Long anId);

    Long getId();

    /**
     * this identifier is internal to the JVM
     */
    String getName();

    // internal JVM name
    void setName(String aName);

    /**
     * get a reference to the CognosInstance object associated with this name
     *
     * @param aName the assoicated CognosInstance object (using a name that is private to the JVM
     * @return the CognosInstance, or null if one cannot be found
     */
    ICognosInstance getCognosInstance(String aName);

    /**
     * get a reference to the CognosInstance object associated with this key
     *
     * @param anId the assoicated CognosInstance object
     * @return the CognosInstance, or null if one cannot be found
     */
    ICognosInstance getCognosInstance(Long anId);

    /**
     * the set of CognosInstances that have been configured for use
     *
     * @return the set of configured cognos instances
     */
    Set<ICognosInstance> getCognosInstances();

    /**
     * the set of online CognosInstances
     *
     * @return the set of online cognos instances
     */
    Set<ICognosInstance> getOnlineCognosInstances();

    /**
     * gets a subset of all available CognosInstances that support use of application credentials
     *
     * @return list of cognos instances that explicitly supports usage of service-account credentials
     */
    Set<ICognosInstance> getCognosInstancesForApplicationAuthentication();

    /**
     * The algorithm chooseCognosInstance relies on; DefaultCognosRoutingAlgorithm holds a
     * configuration to read its online instances.
     */
    ICognosRoutingAlgorithm getRoutingAlgorithm();

    /**
     * Replaces the algorithm directly; the String overload builds one from an expression instead.
     */
    void setRoutingAlgorithm(ICognosRoutingAlgorithm aRoutingAlgorithm);

    /**
     * set this Configuration's routing algorithm using an expression
     * in <pre>className?property1=value1&property2=value2</pre> Notation
     *
     * @param aRoutingAlgorithmName the name expression
     */
    void setRoutingAlgorithm(String aRoutingAlgorithmName);

    /**
     * picks between all available Cognos Instances using the configured
     * routing algorithm to pick the best one.
     *
     * @return a ICognosRoutingDecision describing the decisions made by the DefaultRoutingAlgorithm as recommendations
     */
    ICognosRoutingDecision chooseCognosInstance();

    /**
     * Returns the new instance so callers can attach dispatchers, gateways and named credentials,
     * as ensureConfigLoaded does.
     */
    ICognosInstance addCognosInstance(String aName);

    /**
     * constructs a new ICognosRoutingALgorithm instance using the given expression
     *
     * @param aRoutingAlgorithmExpression the expression to parse
     * @return the newly constructed routing algorithm
     */
    ICognosRoutingAlgorithm newRoutingAlgorithm(String aRoutingAlgorithmExpression);

    /**
     * gets a CrnFacade suitable for the purposes of authenticating a user with the given credentials,
     * unless the credentials are null, in which case the service account is exercised to pick
     * a gateway.
     * NOTE: CrnFacade is NOT thread-safe, so you must NEVER store it,
     *       otherwise you will have concurrency problems. we recommend
     *       your application should implement an IOC container to serve
     *       this need, but rationale here is that you can access multiple
     *       instances within the the same configuration
     * @param aCredentials the credentials to be used to identify against CRN
     * @return the CrnFacade chosen to service that authentication request
     */
    CrnFacade getCrnFacade(CrnCredentials aCredentials);

    /**
     * gets a CrnFacade suitable for the purposes of using the application credentials to exercise the CRN
     * NOTE: CrnFacade is NOT thread-safe, so you must NEVER store it,
     *       otherwise you will have concurrency problems. we recommend
     *       your application should implement an IOC container to serve
     *       this need, but rationale here is that you can access multiple
     *       instances within the the same configuration
     * @return the CrnFacade that will use the service-account credentials configured for the DefaultCognosInstance
     *                 as picked by the routing algorithm
     */
    CrnFacade getServiceAccountCrnFacade();


    /**
     * Checks a single endpoint and ping url pair with the given credentials and reports the
     * outcome as a ConnectionInfoTestResult.
     */
    ConnectionInfoTestResult isValidConnectionInfo(String aEndpoint, String aPingUrl, CrnCredentials aCredentials);

    /**
     * tests all configured endpoints to see if any of their online status has changed,
     * and optionally sets the configuration's status for reporting cognos endpoints as
     * online to reflect the latest test status
     *
     * @param aTestDispatchers specifies whether dispatchers should be checked or not
     * @param aTestGateways specifies whether gateways should be checked or not
     * @param aSetStatus specifies if the results of any changes should be stored as the new online status
     * @return a List<OnlineStatusChange> describing each test, and any changes that were found
     */
    List<OnlineStatusChange> testEndpointsForStatusChange(boolean aTestDispatchers, boolean aTestGateways, boolean aSetStatus);
}
