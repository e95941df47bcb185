/*
 * Immutable record of one endpoint's status before and after a check; no setters exist, so all
 * three values stay as the constructor set them. toString reads, for example, [old] -> [new] for
 * endpoint [e].
 */
package com.zennoza.rcl.crn.config;

/**
 * A change in the online status of a Cognos endpoint, found by testing it.
 */
public class OnlineStatusChange {

    private ICognosEndpoint endpoint;
    private OnlineStatusEnum oldStatus;
    private OnlineStatusEnum newStatus;

    public OnlineStatusChange(ICognosEndpoint anEndpoint, OnlineStatusEnum anOldStatus, OnlineStatusEnum aNewStatus) {
        this.endpoint = anEndpoint;
        this.oldStatus = anOldStatus;
        this.newStatus = aNewStatus;
    }

    public ICognosEndpoint getEndpoint() {
        return endpoint;
    }

    public OnlineStatusEnum getOldStatus() {
        return oldStatus;
    }

    public OnlineStatusEnum getNewStatus() {
        return newStatus;
    }

    public String toString() {
        return "[" + oldStatus + "] -> [" + newStatus + "] for endpoint [" + endpoint + "]";
    }
}
