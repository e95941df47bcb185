package com.zennoza.rcl.crn.config;

/**
 * Routing falls back to OFFLINE gateways when no ONLINE one exists.
 */
public interface ICognosGateway extends ICognosEndpoint {

    /**
     * the host name to use as domain attribute on cookies when issued/cleared
     * from this gateway
     * @return value for this gateway's "domain" attribute
     */
    String getCookieDomain();

    void setCookieDomain(String aCookieDomain);

    /**
     * if set, this value will be used for the path attribute of any cookies that we issue/clear
     */
    String getCookiePath();

    void setCookiePath(String aCookiePath);

    /**
     * the lifespan for any cookies that are isssued by this gateway
     * @return the lifespan in seconds, or less than 1 to indicate a session-based cookie
     */
    int getCookieLifespanSeconds();

    /**
     * Values below 1 make issued cookies session cookies.
     */
    void setCookieLifespanSeconds(int aCookieLifespanSeconds);
}
