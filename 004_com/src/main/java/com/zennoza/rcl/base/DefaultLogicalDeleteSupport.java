package com.zennoza.rcl.base;

import com.zennoza.ftl.util.Util;

import java.io.Serializable;
import java.util.Date;

/**
 * Starts as not deleted, with no deleter and no date. markAsDeleted sets all three fields
 * together.
 */
public class DefaultLogicalDeleteSupport implements Serializable, ILogicalDeleteSupport {

    private static final long serialVersionUID = 1L;

    /** Whether or not this object is considered to be deleted. */
    private boolean isDeleted = false;

    /** user ID of the user who marked this object as deleted */
    private String deletedBy = null;

    /** date/time that this object was marked as deleted */
    private Date deletedOn = null;

    /**
     * {@inheritDoc}
     */
    public String getDeletedBy() {
        return deletedBy;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeletedBy(final String aDeletedBy) {
        this.deletedBy = aDeletedBy;
    }

    /**
     * {@inheritDoc}
     */
    public Date getDeletedOn() {
        return deletedOn;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeletedOn(final Date aDeletedOn) {
        this.deletedOn = aDeletedOn;
        // Truncates the caller's Date object in place, to whole seconds.
        roundDate(this.deletedOn);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isDeleted() {
        return isDeleted;
    }

    /**
     * {@inheritDoc}
     */
    public void setDeleted(final boolean aDeleted) {
        // Clearing the flag leaves deletedBy and deletedOn unchanged.
        this.isDeleted = aDeleted;
    }

    /**
     * {@inheritDoc}
     */
    public void markAsDeleted(final String aUserId) {
        markAsDeleted(aUserId, new Date());
    }

    /**
     * {@inheritDoc}
     */
    public void markAsDeleted(final String aUserId, final Date aDate) {
        setDeleted(true);
        setDeletedBy(aUserId);
        setDeletedOn(aDate);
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
            // Integer division drops the milliseconds, so 1234567 becomes 1234000.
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

        if ((anObject == null) || !(anObject instanceof DefaultLogicalDeleteSupport)) {
            return false;
        }

        final DefaultLogicalDeleteSupport that = (DefaultLogicalDeleteSupport) anObject;

        if (this.isDeleted != that.isDeleted) {
            return false;
        }

        if ((this.deletedBy != null) ? !this.deletedBy.equals(that.deletedBy)
                : (that.deletedBy != null)) {
            return false;
        }

        // deletedOn is compared only when both sides are non-null. A null date on one side does
        // not make the objects unequal.
        if ((this.deletedOn != null) && (that.deletedOn != null)
                && (Util.roundDateToNearestSecond(deletedOn).getTime() != Util
                        .roundDateToNearestSecond(that.deletedOn).getTime())) {
            return false;
        }

        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        int result;
        result = (isDeleted ? 1 : 0);
        result = 29 * result + ((deletedBy != null) ? deletedBy.hashCode() : 0);
        // deletedOn is left out because equals treats a null date as matching any date.
        return result;
    }
}
