package com.zennoza.rcl.crn.config;

/**
 * A URL-addressed CRN service whose online status drives routing; dispatchers and gateways share
 * this contract.
 */
public interface ICognosEndpoint extends ISupportsOnlineStatus {

    /**
     * the URL associated with the CRN service (i.e. 'rs' or 'sdk')
     * @param aEndpoint the new endpoint url
     */
    void setEndpoint(String aEndpoint);

    /**
     * the URL associated with the CRN service (i.e. 'rs' or 'sdk')
     * @return the endpoint url
     */
    String getEndpoint();

    /**
     * the URL associated with the CRN service (i.e. 'rs' or 'sdk'), used in a "PING" style check
     * of whether the CRN Service is online and responding to requests; relative to the CAMCRNRS
     * url (i.e. CAMCRNRS/isReady.aspx); will not incorporate/derrive the value of getEndpoint
     * allowing callers to resolve it further
     * @return the ping url as set by the user, or null if it had not been set
     */
    String getPingUrl();

    /**
     * Null means unset; callers then fall back to deriveDefaultPingUrl, which getPingUrl never
     * does by itself.
     */
    void setPingUrl(String aPingUrl);

    /**
     * constructs an "isReady.aspx" URL string from the HostName portion of
     * the service Endpoint (the SDK and GATEWAY url SHOULD have the same host name, and should
     * point to the same location)
     * @return the URL as a string for pinging the endpoint to see if it online
     */
    String deriveDefaultPingUrl();
}
