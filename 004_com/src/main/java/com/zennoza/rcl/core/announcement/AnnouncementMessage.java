/*
 * An announcement message with an active flag, false by default, and a set of organizations that
 * is stored and returned as the same reference, not a copy.
 */
package com.zennoza.rcl.core.announcement;

import java.util.Set;

public class AnnouncementMessage extends AbstractRclMessage {

    private boolean active;
    private Set orginizationSet;

    public AnnouncementMessage(String aSubject, String aTextMessage) {
        super(aSubject, aTextMessage);
    }

    protected AnnouncementMessage() {
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean aActive) {
        active = aActive;
    }

    public Set getOrginizationSet() {
        return orginizationSet;
    }

    public void setOrginizationSet(Set aOrginizationSet) {
        orginizationSet = aOrginizationSet;
    }

    /**
     * Only delegates, so subject and text still pass through the inherited HTML filtering.
     */
    public void setSubject(String aSubject) {
        super.setSubject(aSubject);
    }

    public void setTextMessage(String aTextMessage) {
        super.setTextMessage(aTextMessage);
    }

}
