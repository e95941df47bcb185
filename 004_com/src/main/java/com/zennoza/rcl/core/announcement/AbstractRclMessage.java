/*
 * Models a message with subject, text and expiry and creation dates, which subclasses extend. The
 * setters for subject and text pass their input through formatHtml, but the two-argument
 * constructor stores its arguments unchanged. Equality and hash code use only subject and text.
 * createEmailMessage copies those two fields into a new email message.
 */
package com.zennoza.rcl.core.announcement;

import com.zennoza.ftl.util.AbstractEmailMessage;
import com.zennoza.ftl.util.EmailMessage;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractRclMessage implements Serializable {

    protected Long id;
    protected String subject;
    protected String textMessage;
    /**
     * Set to the current time at construction; setCreationDate can replace it.
     */
    protected Date creationDate = new Date();
    protected Date expirationDate;

    protected AbstractRclMessage() {
    }

    protected AbstractRclMessage(String aSubject, String aTextMessage) {
        subject = aSubject;
        textMessage = aTextMessage;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    /**
     * A null expiration date means the message never expires; otherwise it counts as expired only
     * once the current time is strictly after that date.
     */
    public boolean isExpired() {
        return expirationDate != null && new Date().compareTo(expirationDate) > 0;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String aSubject) {
        subject = formatHtml(aSubject);
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String aTextMessage) {
        textMessage = formatHtml(aTextMessage);
    }


    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date aExpirationDate) {
        expirationDate = aExpirationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date aCreationDate) {
        creationDate = aCreationDate;
    }

    public String toString() {
        return subject + ": " + textMessage;
    }

    /**
     * A null argument throws NullPointerException. Only CR LF pairs become line breaks, so
     * "a\r\nb" gives "a<br/>b" while a lone "\n" stays. A whole tag such as "<img src=x
     * onerror=y>" is dropped, not just its attribute.
     */
    private String formatHtml(String aString) {
        //make sure new lines are handled right
        return aString.replaceAll("\\r\\n", "<br/>")
                //make sure XSS scripts and tags with event attributes are removed, in any letter case and across lines
                .replaceAll("(?is)<script.*?</script>", "")
                .replaceAll("(?i)<[a-z][^>]*\\son\\w+\\s*=[^>]*>", "");
    }

    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || !(anObject instanceof AbstractRclMessage)) return false;

        final AbstractRclMessage that = (AbstractRclMessage) anObject;

        if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
        if (textMessage != null ? !textMessage.equals(that.textMessage) : that.textMessage != null) return false;

        return true;
    }

    /**
     * Built from the same two fields as equals. With subject "a" (hash 97) and null text, the
     * result is 29 * 97 = 2813.
     */
    public int hashCode() {
        int result;
        result = (subject != null ? subject.hashCode() : 0);
        result = 29 * result + (textMessage != null ? textMessage.hashCode() : 0);
        return result;
    }

    /**
     * The id and both dates are not carried over.
     */
    public AbstractEmailMessage createEmailMessage() {
        final EmailMessage aMessage = new EmailMessage();
        aMessage.setSubject(subject);
        aMessage.setBody(textMessage);
        return aMessage;
    }

}
