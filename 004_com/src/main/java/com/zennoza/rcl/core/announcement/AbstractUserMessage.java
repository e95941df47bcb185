/*
 * Adds per-user state to a message: the target user id, a new-message flag that starts true, a
 * minimize flag that starts false, and a preformatted date string that this class only stores.
 */
package com.zennoza.rcl.core.announcement;

import javax.persistence.Transient;

public abstract class AbstractUserMessage extends AbstractRclMessage {

    protected boolean newMessage = true;
    protected boolean minimize = false;
    protected String formatedMessageDate;

    protected Long userId;

    protected AbstractUserMessage() {
    }

    public AbstractUserMessage(String aSubject, String aTextMessage, Long aUserId) {
        super(aSubject, aTextMessage);
        userId = aUserId;
    }

    public String getFormatedMessageDate() {
        return formatedMessageDate;
    }

    public void setFormatedMessageDate(String aFormatedMessageDate) {
        formatedMessageDate = aFormatedMessageDate;
    }

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean aNewMessage) {
        newMessage = aNewMessage;
    }

    public boolean isMinimize() {
        return minimize;
    }
    
    /**
     * Marked transient for persistence. It returns the minimize flag as the string "true" or
     * "false", next to the boolean isMinimize.
     */
    @Transient
    public String getMinimize() {
        return minimize ? "true" : "false";
    }

    public void setMinimize(boolean aMinimize) {
        minimize = aMinimize;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long aUserId) {
        userId = aUserId;
    }

}
