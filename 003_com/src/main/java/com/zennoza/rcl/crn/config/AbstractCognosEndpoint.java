/*
 * Base for a monitored endpoint URL that keeps a current online status and can probe that status
 * over HTTP. detectOnlineStatusChange sends a GET to the ping URL, or to the endpoint when no ping
 * URL is set. It checks the response code against the set that the subclass supplies through
 * getValidHttpStatusCodes. When the result contradicts the stored status, the status is flipped in
 * place and an OnlineStatusChange holding the old and new values is returned; otherwise the method
 * returns null. Equality and hashing cover the endpoint, the ping URL, the status and the
 * auto-scan flag.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.RclHttpClient;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Set;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractCognosEndpoint implements Serializable, ICognosEndpoint {
    private static final Log log = LogFactory.getLog(AbstractCognosEndpoint.class);

    private String endpoint;
    private String pingUrl;
    /**
     * New endpoints start ONLINE, so the first failed probe reports an ONLINE to OFFLINE change.
     */
    private OnlineStatusEnum onlineStatus = OnlineStatusEnum.ONLINE;
    private boolean autoScanForStatusChanges = true;

    protected AbstractCognosEndpoint() {}

    public AbstractCognosEndpoint(String aEndpoint) {
        setEndpoint(aEndpoint);
    }

    /**
     * Unlike the one-argument constructor, this assigns the endpoint directly, so a null endpoint
     * is not rejected here.
     */
    public AbstractCognosEndpoint(String aEndpoint, OnlineStatusEnum aOnlineStatus) {
        endpoint = aEndpoint;
        onlineStatus = aOnlineStatus;
    }

    public abstract Set<Integer> getValidHttpStatusCodes();

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public void setEndpoint(String aEndpoint) {
        Validate.notNull(aEndpoint);
        this.endpoint = aEndpoint;
    }

    public String getEndpointHost() {
        String hostAndPort = StringUtils.substringBetween(endpoint, "://", "/");
        return StringUtils.substringBefore(hostAndPort, ":");
    }

    /**
     * An invalid endpoint is logged and rethrown unchecked, so callers such as the gateway
     * constructors fail at once.
     */
    public String getEndpointPath() {
        try {
            URL endpointUrl = new URL(endpoint);
            return endpointUrl.getPath();
        } catch(MalformedURLException e) {
            log.error(e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    /**
     * @return The current Online status of the endpoint
     */
    @Override
    public OnlineStatusEnum getOnlineStatus() {
        return onlineStatus;
    }

    @Override
    public void setOnlineStatus(OnlineStatusEnum aOnlineStatus) {
        this.onlineStatus = aOnlineStatus;
    }

    @Override
    public boolean isOnline() {
        return OnlineStatusEnum.ONLINE.equals( onlineStatus );
    }

    @Override
    public boolean isAutoScanForStatusChanges() {
        return autoScanForStatusChanges;
    }

    @Override
    public void setAutoScanForStatusChanges(boolean aAutoScanForStatusChanges) {
        autoScanForStatusChanges = aAutoScanForStatusChanges;
    }

    @Override
    public OnlineStatusChange detectOnlineStatusChange() {
        Validate.notNull(onlineStatus);

        // A configured ping URL takes precedence over the endpoint itself.
        String statusCheckUrl = (getPingUrl() != null ? getPingUrl() : getEndpoint());
        Validate.notNull(statusCheckUrl);

        // Statuses that are not testable are skipped, and no request is sent for them.
        if(onlineStatus != null) {
            if(!onlineStatus.isTestableForStatusChange()) {
                return null;
            }
        }

        StopWatch timer = new StopWatch();
        timer.start();
        OnlineStatusChange statusChange = null;

        try {
            GetMethod getMethod = new GetMethod(statusCheckUrl);
            getMethod.setFollowRedirects(true);
            // Redirects are followed, so the code checked is the one from the end of the redirect
            // chain.
            int resultCode = RclHttpClient.executeMethod(getMethod, null);

            Set<Integer> validHttpStatusCodes = getValidHttpStatusCodes();

            // State changes only on a mismatch: an offline endpoint that answers with a valid code
            // goes ONLINE, and an online one that answers with any other code goes OFFLINE.
            // Matching results leave statusChange null.
            if( onlineStatus.isOffline()  &&  validHttpStatusCodes.contains(resultCode) ) {
                statusChange = new OnlineStatusChange(this, onlineStatus, OnlineStatusEnum.ONLINE);
                this.onlineStatus = OnlineStatusEnum.ONLINE;
            } else if( onlineStatus.isOnline()  &&  !validHttpStatusCodes.contains(resultCode) ) {
                statusChange = new OnlineStatusChange(this, onlineStatus, OnlineStatusEnum.OFFLINE);
                this.onlineStatus = OnlineStatusEnum.OFFLINE;
            }
        } catch(Exception e) {
            log.info("exception when attempting to verify status of Cognos endpoint [" +endpoint+ "], statusCheckUrl [" +statusCheckUrl+ "] exception was [" +e.getMessage()+ "]");
            if( onlineStatus.isOnline() ) {
                statusChange = new OnlineStatusChange(this, onlineStatus, OnlineStatusEnum.OFFLINE);
                this.onlineStatus = OnlineStatusEnum.OFFLINE;
            }
        }

        timer.stop();

        log.debug("tested endpoint [" +endpoint+ "], statusCheckUrl [" +statusCheckUrl+ "] status is [" +onlineStatus+ "], response time [" +timer+ "]");

        return statusChange;
    }

    @Override
    public String getPingUrl() {
        return pingUrl;
    }

    @Override
    public void setPingUrl(String aPingUrl) {
        this.pingUrl = aPingUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AbstractCognosEndpoint)) return false;

        AbstractCognosEndpoint that = (AbstractCognosEndpoint) o;

        if (autoScanForStatusChanges != that.autoScanForStatusChanges) return false;
        if (endpoint != null ? !endpoint.equals(that.endpoint) : that.endpoint != null) return false;
        if (pingUrl != null ? !pingUrl.equals(that.pingUrl) : that.pingUrl != null) return false;
        if (onlineStatus != null ? !onlineStatus.equals(that.onlineStatus) : that.onlineStatus != null) return false;

        return true;
    }


    @Override
    public int hashCode() {
        int result = (endpoint != null ? endpoint.hashCode() : 0);
        result = 31 * result + (pingUrl != null ? pingUrl.hashCode() : 0);
        result = 31 * result + (onlineStatus != null ? onlineStatus.hashCode() : 0);
        result = 31 * result + (autoScanForStatusChanges ? 1 : 0);
        return result;
    }
}
