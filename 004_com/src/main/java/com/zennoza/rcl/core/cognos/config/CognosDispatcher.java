/*
 * Subclass of the crn dispatcher whose constructors and getters only delegate to the superclass,
 * so endpoint, ping URL, online status and auto-scan flag keep their inherited behaviour.
 */
package com.zennoza.rcl.core.cognos.config;

import com.zennoza.rcl.crn.config.OnlineStatusEnum;

public class CognosDispatcher extends com.zennoza.rcl.crn.config.CognosDispatcher {

    public CognosDispatcher() {
        super();
    }

    public CognosDispatcher(String aEndpoint) {
        super(aEndpoint);
    }

    public CognosDispatcher(String aEndpoint, OnlineStatusEnum aOnlineStatus) {
        super(aEndpoint, aOnlineStatus);
    }

    public String getEndpoint() {
        return super.getEndpoint();
    }

    public String getPingUrl() {
        return super.getPingUrl();
    }

    public OnlineStatusEnum getOnlineStatus() {
        return super.getOnlineStatus();
    }

    public boolean isAutoScanForStatusChanges() {
        return super.isAutoScanForStatusChanges();
    }
}
