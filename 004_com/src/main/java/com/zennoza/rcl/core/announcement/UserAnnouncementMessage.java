package com.zennoza.rcl.core.announcement;

//NOTE that a UserAnnouncement is a copy of its parent announcement sent to a specific User;
//subject and text are copied from the parent when the message is created.

public class UserAnnouncementMessage extends AbstractUserMessage {


    protected AnnouncementMessage parentAnnouncement;

    protected UserAnnouncementMessage() {
    }

    public UserAnnouncementMessage(AnnouncementMessage aParentAnnouncement, Long aUserId) {
        super(aParentAnnouncement.getSubject(), aParentAnnouncement.getTextMessage(), aUserId);
        parentAnnouncement = aParentAnnouncement;
    }

    public AnnouncementMessage getParentAnnouncement() {
        return parentAnnouncement;
    }

    public void setParentAnnouncement(AnnouncementMessage aParentAnnouncement) {
        parentAnnouncement = aParentAnnouncement;
    }


    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || !(anObject instanceof UserAnnouncementMessage)) return false;
        if (!super.equals(anObject)) return false;

        final UserAnnouncementMessage that = (UserAnnouncementMessage) anObject;

        if (parentAnnouncement != null ? !parentAnnouncement.equals(that.parentAnnouncement) : that.parentAnnouncement != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (parentAnnouncement != null ? parentAnnouncement.hashCode() : 0);
        return result;
    }
}
