/*
 * Commons Collections predicate that matches objects whose online status equals the given one.
 */
package com.zennoza.rcl.crn.config;

import org.apache.commons.collections.Predicate;

public class OnlineStatusPredicate implements Predicate {

    private OnlineStatusEnum status;

    public OnlineStatusPredicate(OnlineStatusEnum aStatus) {
        status = aStatus;
    }

    public boolean evaluate(Object anObject) {
        if (anObject instanceof ISupportsOnlineStatus) {
            ISupportsOnlineStatus supportsStatus = (ISupportsOnlineStatus)anObject;
            // A null status matches only objects whose status is also null; objects that do not
            // implement ISupportsOnlineStatus never match.
            return (status == null && supportsStatus.getOnlineStatus() == null) || (status != null && status.equals(supportsStatus.getOnlineStatus()));
        }
        return false;
    }
}
