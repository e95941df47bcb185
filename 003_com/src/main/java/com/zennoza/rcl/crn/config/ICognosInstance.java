package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.net.URL;
import java.util.Collection;
import java.util.List;

/**
 * One cognos deployment: its dispatchers, gateways and named credentials, each endpoint carrying
 * its own online status.
 */
public interface ICognosInstance extends ISupportsOnlineStatus {

    Long getId();

    /**
     * shortname used for display purposes - this has no bearing on the functional use of this class
     *
     * @return the name of this Cognos Instance
     */
    String getName();

    void setName(String aName);


    // is this cognos instance permissioned to service application authentications and has service-account credentials?
    boolean isSupportsApplicationAuthentication();

    /**
     * Application authentication also needs service-account credentials to be present, per
     * isSupportsApplicationAuthentication.
     */
    void setSupportsApplicationAuthentication(boolean aSupportsApplicationAuthentication);

    void setServiceAccountCredentials(DefaultCrnCredentials aCredentials);

    /**
     * the service account credentials, if used, when making requests to the cognos
     * @return the  INamedCognosCredential for INamedCognosCredential.SERVICE_ACCOUNT
     */
    INamedCognosCredential getServiceAccountCredentials();

    /**
     * The service account is one of these named credentials, stored under
     * INamedCognosCredential.SERVICE_ACCOUNT.
     */
    INamedCognosCredential getNamedCredential(String aName);

    boolean removeNamedCredential(String aName);

    /**
     * the default number of milliseconds any JMS Call should wait
     * for a response from the dispatcher
     * @return the number of milliseconds to wait
     */
    int getDefaultSdkTimeout();

    void setDefaultSdkTimeout(int aDefaultSdkTimeout);

    /**
     * default threshold (in milliseconds) before JmsMessageListenerWithFailOver
     * triggers failover to the secondary endpoint to try again
     *
     * @return the milliseconds after which we trigger failover
     */
    int getDefaultPrimaryWaitThreshold();

    /**
     * Meant to be below the secondary threshold: e.g. primary 5000 and secondary 30000 fails over
     * after 5 s and gives up after 30 s.
     */
    void setDefaultPrimaryWaitThreshold(int aDefaultPrimaryWaitThreshold);

    /**
     * default threshold (in milliseconds) we will wait before failing
     * a particular JMS Call altogether
     *
     * @return the milliseconds after which we trigger failure
     */
    int getDefaultSecondaryWaitThreshold();

    /**
     * Counted against the same call as the primary threshold, so it only makes sense when larger.
     */
    void setDefaultSecondaryWaitThreshold(int aDefaultSecondaryWaitThreshold);

    /**
     * all of the gateways available for this Cognos Instance
     *
     * @return the gateways of this instance
     */
    Collection<ICognosGateway> getGateways();

    /**
     * get the ICognosGateway by it's url (useful for extracting a gateway
     * ref from a HttpServletRequest to use as the hash for a pending session,
     * the lack of a gateway qualifies this operation as an illegal one)
     * @param aUrl the gateway's url
     * @return the matching gateway, if one can be found
     */
    ICognosGateway getGatewayByUrl(URL aUrl);

    /**
     * Exact-status filter; routing only ever asks for ONLINE, then OFFLINE, gateways.
     */
    List<ICognosGateway> getGatewaysByStatus(OnlineStatusEnum aStatus);

    /**
     * the dispatcher endpoints of the cognos assigned to handle requests
     *
     * @return the dispatchers of this instance
     */
    Collection<ICognosDispatcher> getDispatchers();

    /**
     * Routing only ever asks for ONLINE dispatchers, so other statuses are never chosen.
     */
    List<ICognosDispatcher> getDispatchersByStatus(OnlineStatusEnum aStatus);

    Collection<INamedCognosCredential> getNamedCredentials();

    /**
     * picks a suitable gateway/dispatcher pair that are preferred by routing algorithm
     * @return the preferred dispatcher/gateway
     */
    ICognosRoutingDecision getPreferredEndpoints();

    /**
     * Returns the new endpoint for further setup; the property-based service passes a property
     * value here, which is null if unset.
     */
    ICognosGateway addCognosGateway(String aEndpoint);

    ICognosDispatcher addCognosDispatcher(String aEndpoint);

    /**
     * Passing SERVICE_ACCOUNT creates the credential that getServiceAccountCredentials returns.
     */
    INamedCognosCredential addNamedCognosCredential(String aName);


    ICognosConfiguration getParentConfiguration();

    CognosInstanceReference getReference();

    boolean hasAtLeastOneOnlineDispatcher();
    boolean hasAtLeastOneOnlineGateway();

    /**
     * tests all dispatchers and gateways to see if any of their online status has changed, and
     * optionally sets the configuration's status for reporting cognos endpoints as online to
     * reflect the latest test status
     *
     * @param aTestDispatchers whether or not we should test dispatchers
     * @param aTestGateways whether or not we should test the gateways
     * @param setStatus whether or not we should update the Endpoint's Online status to reflect any changes detected during this test
     * @return a List<OnlineStatusChange> describing each test, and any changes that were found
     *
     */
    List<OnlineStatusChange> testEndpointsForStatusChange(boolean aTestDispatchers, boolean aTestGateways, boolean setStatus);

    /**
     * whether or not this cognos instance used XSS encoded cookies
     * @return whether this instance has been upgraded to use xss encoded cookies/params
     */
    boolean isXSSEncoded();


    /**
     * sets the flag that indicates if this cognos instance should use XSS encoding
     * @param aXssEncoded whether this cognos instance should use XSS encoding
     */
    void setXSSEncoded(boolean aXssEncoded);
}
