/*
 * Subclass of the crn gateway whose constructors and getters only delegate to the superclass. It
 * exposes cookie domain, path and lifespan alongside endpoint, ping URL, online status and the
 * auto-scan flag.
 */
package com.zennoza.rcl.core.cognos.config;

import com.zennoza.rcl.crn.config.OnlineStatusEnum;

/**
 * Represents a cognos gateway endpoint.
 */
public class CognosGateway extends com.zennoza.rcl.crn.config.CognosGateway {

    public CognosGateway() {
        super();
    }

    public CognosGateway(String aEndpoint) {
        super(aEndpoint);
    }

    public CognosGateway(String aEndpoint, OnlineStatusEnum aOnlineStatus) {
        super(aEndpoint, aOnlineStatus);
    }

    /**
     * The cookie domain, path and lifespan in seconds pass to the superclass unchanged.
     */
    public CognosGateway(String aEndpoint, OnlineStatusEnum aOnlineStatus, String aCookieDomain, String aCookiePath, int aCookieLifespanSeconds) {
        super(aEndpoint, aOnlineStatus, aCookieDomain, aCookiePath, aCookieLifespanSeconds);
    }

    public String getEndpoint() {
        return super.getEndpoint();
    }

    public String getCookieDomain() {
        return super.getCookieDomain();
    }

    public String getCookiePath() {
        return super.getCookiePath();
    }

    public int getCookieLifespanSeconds() {
        return super.getCookieLifespanSeconds();
    }

    public OnlineStatusEnum getOnlineStatus() {
        return super.getOnlineStatus();
    }

    public String getPingUrl() {
        return super.getPingUrl();
    }

    public boolean isAutoScanForStatusChanges() {
        return super.isAutoScanForStatusChanges();
    }
}
