/*
 * Keeps who created and last updated an object and when, for auditing. Both constructors and the
 * markAs methods route through the setters. The date setters truncate the given Date in place to
 * whole seconds. markAsCreated also calls markAsUpdated, so a new record starts with its creation
 * and update details equal. equals compares the user ids exactly but skips a date check when
 * either side's date is null.
 */
package com.zennoza.rcl.base;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.security.RclAuthentication;

import java.io.Serializable;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;

public class DefaultAuditSupport implements Serializable, IAuditSupport {

    private static final long serialVersionUID = 1L;
    /* Default value of userId */
    private static final String DEFAULT_USERID = "anonymous";

    /**
     * Field initializers run before either constructor body, so an object built without a thread
     * identity keeps these defaults. These initial dates are not truncated, because they never
     * pass through the setters.
     */
    private Date lastUpdatedOn = new Date();
    private String lastUpdatedBy = DEFAULT_USERID;
    private Date createdOn = new Date();
    private String createdBy = DEFAULT_USERID;

    /**
     * Constructor.
     * 
     * @param aCreatorUserId
     *            user id of creator.
     */
    public DefaultAuditSupport(final String aCreatorUserId) {
        markAsCreated(aCreatorUserId);
    }

    /**
     * Default constructor - use the current thread identity if available.
     */
    protected DefaultAuditSupport() {
        // When there is no identity or no username, nothing is marked and the field defaults stay.
        final RclAuthentication auth = RclAuthentication.getCurrentThreadIdentity();
        if ((auth != null) && (RclAuthentication.getCurrentThreadUsername() != null)) {
            markAsCreated(RclAuthentication.getCurrentThreadUsername(), new Date());
        }
    }

    /**
     * {@inheritDoc}
     */
    @XmlAttribute(name = "createdOn")
    public Date getCreatedOn() {
        return createdOn;
    }

    /**
     * {@inheritDoc}
     */
    public void setCreatedOn(final Date aCreatedOn) {
        this.createdOn = aCreatedOn;
        // roundDate changes the caller's own Date object, because the field holds the same
        // reference rather than a copy.
        roundDate(this.createdOn);
    }

    /**
     * {@inheritDoc}
     */
    @XmlAttribute(name = "createdBy")
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * {@inheritDoc}
     */
    public void setCreatedBy(final String aCreatedBy) {
        this.createdBy = aCreatedBy;
    }

    /**
     * {@inheritDoc}
     */
    @XmlAttribute(name = "lastUpdatedOn")
    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    /**
     * {@inheritDoc}
     */
    public void setLastUpdatedOn(final Date aLastUpdatedOn) {
        this.lastUpdatedOn = aLastUpdatedOn;
        roundDate(this.lastUpdatedOn);
    }

    /**
     * {@inheritDoc}
     */
    @XmlAttribute(name = "lastUpdatedBy")
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    /**
     * {@inheritDoc}
     */
    public void setLastUpdatedBy(final String aLastUpdatedBy) {
        this.lastUpdatedBy = aLastUpdatedBy;
    }

    /**
     * {@inheritDoc}
     */
    public void markAsCreated(final String aUserId) {
        markAsCreated(aUserId, new Date());
    }

    /**
     * {@inheritDoc}
     */
    public void markAsCreated(final String aUserId, final Date aDate) {
        // After this call, createdOn and lastUpdatedOn refer to one shared Date instance. Changing
        // the object returned by one getter also changes the other field. Truncating it twice
        // gives the same result, because truncation is idempotent.
        setCreatedBy(aUserId);
        setCreatedOn(aDate);
        markAsUpdated(aUserId, aDate);
    }

    /**
     * {@inheritDoc}
     */
    public void markAsUpdated(final String aUserId) {
        markAsUpdated(aUserId, new Date());
    }

    /**
     * {@inheritDoc}
     */
    public void markAsUpdated(final String aUserId, final Date aDate) {
        setLastUpdatedBy(aUserId);
        setLastUpdatedOn(aDate);
    }

    /**
     * {@inheritDoc}
     */
    public void markAsUpdated(final String aUserId, final DefaultAuditSupport aOriginalInstance) {
        /* maintain creation details */
        setCreatedBy(aOriginalInstance.getCreatedBy());
        // A null aOriginalInstance throws NullPointerException here. The original's createdOn Date
        // is shared and truncated in place.
        setCreatedOn(aOriginalInstance.getCreatedOn());
        /* mark current date/time as last updated date */
        markAsUpdated(aUserId, new Date());
    }

    /**
     * Truncates the date in place to whole seconds.
     * 
     * @param aDate
     *            date to truncate.
     */
    private void roundDate(final Date aDate) {
        // do not round if it is null
        if (aDate != null) {
            // Integer division drops the milliseconds, so 1234567 ms becomes 1234000. A negative
            // time truncates toward zero, so -1500 becomes -1000.
            aDate.setTime(aDate.getTime() / 1000 * 1000);
        }
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object anObject) {
        if (this == anObject) {
            return true;
        }
        if ((anObject == null) || !(anObject instanceof DefaultAuditSupport)) {
            return false;
        }
        final DefaultAuditSupport that = (DefaultAuditSupport) anObject;
        // User ids must match exactly, with null equal only to null.
        if ((createdBy != null) ? !createdBy.equals(that.createdBy) : (that.createdBy != null)) {
            return false;
        }
        if ((lastUpdatedBy != null) ? !lastUpdatedBy.equals(that.lastUpdatedBy)
                : (that.lastUpdatedBy != null)) {
            return false;
        }
        // Each date comparison passes both values through Util.roundDateToNearestSecond before
        // comparing milliseconds.
        if ((createdOn != null) && (that.createdOn != null)
                && (Util.roundDateToNearestSecond(createdOn).getTime() != Util
                        .roundDateToNearestSecond(that.createdOn).getTime())) {
            return false;
        }
        if ((lastUpdatedOn != null) && (that.lastUpdatedOn != null)
                && (Util.roundDateToNearestSecond(lastUpdatedOn).getTime() != Util
                        .roundDateToNearestSecond(that.lastUpdatedOn).getTime())) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        int result;
        // Dates are left out because equals treats a null date as matching any date.
        result = (lastUpdatedBy != null) ? lastUpdatedBy.hashCode() : 0;
        // Multiplying by 29 makes the field order matter. For example, a null lastUpdatedBy with
        // createdBy "x" gives 0 * 29 + 120 = 120.
        result = 29 * result + ((createdBy != null) ? createdBy.hashCode() : 0);
        return result;
    }
}
