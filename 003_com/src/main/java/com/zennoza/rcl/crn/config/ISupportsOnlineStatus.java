package com.zennoza.rcl.crn.config;

/**
 * indicates that the given class contains an AbstractEnum called onlineStatus
 * that helps the ICognosRoutingAlgorithm decide how to distribute it's Load
 */
public interface ISupportsOnlineStatus {

    /**
     * use this to determine the online status of the cognos instance, if null,
     * the system should treat it as unknown which implies it should be considered
     * a candidate with a secondary inclusion preference (if there are no online
     * replicas in production use, otherwise it's kept on the side for emergency)
     * @return the objects reported online-ness, null implies it is unknown
     */
    OnlineStatusEnum getOnlineStatus();

    /**
     * Null is allowed and means unknown. Routing only requests ONLINE or OFFLINE endpoints, and
     * OFFLINE_HIDE is excluded from status-change testing, so setting it keeps an endpoint both
     * out of routing and out of tests.
     */
    void setOnlineStatus(OnlineStatusEnum aOnlineStatus);

    /**
     * a generalized way of asking whether or not this instance is 'online', has the side-effect of
     * returning false if the status is not a known value (which deters the random selection
     * algorithm from using the instance, unless there are no only options available)
     *
     * @return whether the status is ONLINE
     */
    boolean isOnline();

    /**
     * some implementations of this need to know whether they should call
     * detectOnlineStatusChange in the detectOnlineStatus call
     *
     * @return whether this objects wants to detect changes automatically
     */
    boolean isAutoScanForStatusChanges();


    /**
     * controls whether a we should call detectOnlineStatusChange from detectOnlineStatus
     * automatically
     *
     * @param aAutoScanForStatusChanges the flag for controlling the auto scanning
     */
    void setAutoScanForStatusChanges(boolean aAutoScanForStatusChanges);

    /**
     * a way of checking to see if the onlineStatus has changed, so we can update
     * the way the configuration distributes load to the cognos instance
     *
     *
     * @return OnlineStatusChange changeReport
     */
    OnlineStatusChange detectOnlineStatusChange();
}
