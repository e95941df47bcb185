/*
 * Records one user session for statistics. It holds who logged on, when the session was
 * authenticated and ended, how it ended, and details of the client and server. The user agent is
 * always cut to at most 512 characters, both in the constructor and in setUserAgent. The browser
 * type is derived from the user agent when it is missing: at construction and again on each
 * getBrowserType call. markAsTerminated stamps the current time and a termination type.
 */
package com.zennoza.rcl.stats;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class UserSessionStatistic implements Serializable {

    /**
     * Not part of equals or hashCode, so an object is equal to a copy of itself whether or not the
     * id has been assigned.
     */
    private Long id;
    private String sessionId;
    private String rclUserLogon;
    private Long rclUserId;
    private Date authenticationTime;
    private Date terminationTime;
    private UserSessionTerminationTypeEnum terminationType;
    /**
     * At most 512 characters after truncation.
     */
    private String userAgent;
    /**
     * Derived from userAgent when null. Like id, it is excluded from equals and hashCode.
     */
    private BrowserTypeEnum browserType;
    private boolean supportsGzipEncoding;
    private String clientIpAddress;
    private String server;
    private String locale;


    public UserSessionStatistic() {}

    /**
     * The expiration time argument is stored as the termination time.
     */
    public UserSessionStatistic(String aSessionId,
                                String aRclUserLogon,
                                Long aRclUserId,
                                Date aAuthenticationTime,
                                Date aExpirationTime,
                                UserSessionTerminationTypeEnum aTerminationType,
                                String aUserAgent,
                                boolean aSupportsGzipEncoding,
                                String aAClientIpAddress,
                                String aServer,
                                String aLocale) {
        sessionId = aSessionId;
        rclUserLogon = aRclUserLogon;
        rclUserId = aRclUserId;
        authenticationTime = aAuthenticationTime;
        terminationTime = aExpirationTime;
        terminationType = aTerminationType;
        userAgent = truncateUserAgent(aUserAgent);
        supportsGzipEncoding = aSupportsGzipEncoding;
        clientIpAddress = aAClientIpAddress;
        server = aServer;
        locale = aLocale;
        // Runs last because it reads userAgent, which must already hold the truncated value.
        ensureBrowserTypeIsPopulated();
    }


    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String aSessionId) {
        sessionId = aSessionId;
    }

    public String getRclUserLogon() {
        return rclUserLogon;
    }

    public void setRclUserLogon(String aRclUserLogon) {
        rclUserLogon = aRclUserLogon;
    }

    public Long getRclUserId() {
        return rclUserId;
    }

    public void setRclUserId(Long aRclUserId) {
        rclUserId = aRclUserId;
    }

    public Date getAuthenticationTime() {
        return authenticationTime;
    }

    public void setAuthenticationTime(Date aAuthenticationTime) {
        authenticationTime = aAuthenticationTime;
    }

    public Date getTerminationTime() {
        return terminationTime;
    }

    public void setTerminationTime(Date aTerminationTime) {
        terminationTime = aTerminationTime;
    }

    public UserSessionTerminationTypeEnum getTerminationType() {
        return terminationType;
    }

    public void setTerminationType(UserSessionTerminationTypeEnum aTerminationType) {
        terminationType = aTerminationType;
    }

    /**
     * Fills the browser type on demand. This covers objects built with the no-argument constructor
     * and then given a user agent through setters.
     */
    public BrowserTypeEnum getBrowserType() {
        ensureBrowserTypeIsPopulated();
        return browserType;
    }

    /**
     * An explicit value takes precedence. Setting null lets the next getBrowserType derive the
     * type again from the user agent.
     */
    public void setBrowserType(BrowserTypeEnum aBrowserType) {
        browserType = aBrowserType;
    }

    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Truncates but does not reset browserType. If a type was already set, a changed user agent
     * keeps the old type until browserType is set to null.
     */
    public void setUserAgent(String aUserAgent) {
        userAgent = truncateUserAgent(aUserAgent);
    }

    /**
     * StringUtils.substring is null-safe, so null stays null and shorter strings are unchanged.
     * For example, a 600-character agent keeps its first 512 characters.
     */
    private String truncateUserAgent(String aUserAgent) {
        return StringUtils.substring(aUserAgent, 0, 512);
    }

    public boolean isSupportsGzipEncoding() {
        return supportsGzipEncoding;
    }

    public void setSupportsGzipEncoding(boolean aSupportsGzipEncoding) {
        supportsGzipEncoding = aSupportsGzipEncoding;
    }

    public String getClientIpAddress() {
        return clientIpAddress;
    }

    public void setClientIpAddress(String aClientIpAddress) {
        clientIpAddress = aClientIpAddress;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String aServer) {
        server = aServer;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String aLocale) {
        locale = aLocale;
    }


    /**
     * Determines the browser type from userAgent if it is not yet set; does nothing when userAgent is null.
     */
    private void ensureBrowserTypeIsPopulated() {
        // A null user agent leaves browserType null. An empty one yields OTHER through
        // findBrowserTypeFromUserAgent.
        if (browserType == null && userAgent != null) {
            browserType = BrowserTypeEnum.findBrowserTypeFromUserAgent(userAgent);
        }
    }


    /**
     * Uses the current time, overwriting any termination time already set, such as an expiration
     * time from the constructor.
     */
    public void markAsTerminated(UserSessionTerminationTypeEnum aTerminationType) {
        setTerminationTime(new Date());
        setTerminationType(aTerminationType);
    }


    /**
     * Compares every field except id and browserType. Because getClass is used, an instance never
     * equals an instance of a subclass.
     */
    @Override
    public boolean equals(Object aRhs) {
        if (this == aRhs) return true;
        if (aRhs == null || getClass() != aRhs.getClass()) return false;

        final UserSessionStatistic that = (UserSessionStatistic) aRhs;

        if (supportsGzipEncoding != that.supportsGzipEncoding) return false;
        if (authenticationTime != null ? !authenticationTime.equals(that.authenticationTime) : that.authenticationTime != null)
            return false;
        if (locale != null ? !locale.equals(that.locale) : that.locale != null) return false;
        if (rclUserId != null ? !rclUserId.equals(that.rclUserId) : that.rclUserId != null) return false;
        if (rclUserLogon != null ? !rclUserLogon.equals(that.rclUserLogon) : that.rclUserLogon != null) return false;
        if (clientIpAddress != null ? !clientIpAddress.equals(that.clientIpAddress) : that.clientIpAddress != null)
            return false;
        if (server != null ? !server.equals(that.server) : that.server != null) return false;
        if (sessionId != null ? !sessionId.equals(that.sessionId) : that.sessionId != null) return false;
        if (terminationTime != null ? !terminationTime.equals(that.terminationTime) : that.terminationTime != null)
            return false;
        if (terminationType != null ? !terminationType.equals(that.terminationType) : that.terminationType != null)
            return false;
        if (userAgent != null ? !userAgent.equals(that.userAgent) : that.userAgent != null) return false;

        return true;
    }

    /**
     * Hashes the same eleven fields that equals compares, in a fixed order with multiplier 31, so
     * equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result;
        result = (sessionId != null ? sessionId.hashCode() : 0);
        result = 31 * result + (rclUserLogon != null ? rclUserLogon.hashCode() : 0);
        result = 31 * result + (rclUserId != null ? rclUserId.hashCode() : 0);
        result = 31 * result + (authenticationTime != null ? authenticationTime.hashCode() : 0);
        result = 31 * result + (terminationTime != null ? terminationTime.hashCode() : 0);
        result = 31 * result + (terminationType != null ? terminationType.hashCode() : 0);
        result = 31 * result + (userAgent != null ? userAgent.hashCode() : 0);
        result = 31 * result + (supportsGzipEncoding ? 1 : 0);
        result = 31 * result + (clientIpAddress != null ? clientIpAddress.hashCode() : 0);
        result = 31 * result + (server != null ? server.hashCode() : 0);
        result = 31 * result + (locale != null ? locale.hashCode() : 0);
        return result;
    }

    /**
     * Shows only the session id and the logon.
     */
    @Override
    public String toString() {
        return "sessionId = [" + sessionId + "], userLogon = [" + rclUserLogon + "]";
    }
}
