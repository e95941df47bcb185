/*
 * Gateway endpoint that adds cookie domain, path and lifespan to the base endpoint state and
 * probes with the gateway HTTP status codes from RclEnvironment. Its default ping URL is the
 * endpoint itself. Constructors without explicit cookie values derive them from the endpoint URL.
 * Equality and hashing extend the base fields with the cookie fields.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.RclEnvironment;

import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class CognosGateway extends AbstractCognosEndpoint implements ICognosGateway {

    private String cookieDomain;
    private String cookiePath;
    private int cookieLifespanSeconds;


    /**
     * Leaves the cookie fields at null and 0.
     */
    protected CognosGateway() { }

    /**
     * The two-argument constructor already sets the cookie defaults, so the second call just
     * computes the same values again.
     */
    public CognosGateway(String aEndpoint) {
        this(aEndpoint, OnlineStatusEnum.ONLINE);
        setDefaultCookieValues();
    }

    /**
     * The defaults read host and path from the endpoint that super has just stored, so an endpoint
     * that is not a valid URL throws a RuntimeException here.
     */
    public CognosGateway(String aEndpoint, OnlineStatusEnum aOnlineStatus) {
        super(aEndpoint, aOnlineStatus);

        setDefaultCookieValues();
    }

    public CognosGateway(String aEndpoint, OnlineStatusEnum aOnlineStatus, String aCookieDomain, String aCookiePath, int aCookieLifespanSeconds) {
        super(aEndpoint, aOnlineStatus);
        this.cookieDomain = aCookieDomain;
        this.cookiePath = aCookiePath;
        this.cookieLifespanSeconds = aCookieLifespanSeconds;
    }

    private void setDefaultCookieValues() {
        cookieDomain = super.getEndpointHost();
        cookiePath = super.getEndpointPath();
        cookieLifespanSeconds = (int)TimeUnit.DAYS.toSeconds(2); // 2 days
    }


    @Override
    public String getEndpoint() {
        return super.getEndpoint();
    }

    @Override
    public String getCookieDomain() {
        return cookieDomain;
    }

    @Override
    public void setCookieDomain(String aCookieDomain) {
        this.cookieDomain = aCookieDomain;
    }

    @Override
    public String getCookiePath() {
        return cookiePath;
    }

    @Override
    public void setCookiePath(String aCookiePath) {
        this.cookiePath = aCookiePath;
    }

    @Override
    public int getCookieLifespanSeconds() {
        return cookieLifespanSeconds;
    }

    @Override
    public void setCookieLifespanSeconds(int aCookieLifespanSeconds) {
        this.cookieLifespanSeconds = aCookieLifespanSeconds;
    }

    @Override
    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public OnlineStatusEnum getOnlineStatus() {
        return super.getOnlineStatus();
    }

    @Override
    public Set<Integer> getValidHttpStatusCodes() {
        return RclEnvironment.getValidGatewayHttpStatusCodes();
    }

    @Override
    public String deriveDefaultPingUrl() {
        return getEndpoint();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Both sides must be CognosGateway. The base fields are compared first, then the cookie
        // fields.
        if (!(o instanceof CognosGateway)) return false;
        if (!super.equals(o)) return false;

        CognosGateway that = (CognosGateway) o;

        if (cookieLifespanSeconds != that.cookieLifespanSeconds) return false;
        if (cookieDomain != null ? !cookieDomain.equals(that.cookieDomain) : that.cookieDomain != null) return false;
        if (cookiePath != null ? !cookiePath.equals(that.cookiePath) : that.cookiePath != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (cookieDomain != null ? cookieDomain.hashCode() : 0);
        result = 31 * result + (cookiePath != null ? cookiePath.hashCode() : 0);
        result = 31 * result + cookieLifespanSeconds;
        return result;
    }
}
