package com.zennoza.rcl.base;

import java.util.Date;

/**
 * Support for marking objects as 'deleted', without actually deleting them.
 */
public interface ILogicalDeleteSupport {

    /**
     * Indicates whether this object is considered to be deleted.
     * 
     * @return true if this object is deleted and false otherwise.
     */
    boolean isDeleted();

    /**
     * Sets the deleted flag for this object.
     * 
     * @param aDeleted
     *            flag for tracking object's deletion.
     */
    void setDeleted(boolean aDeleted);

    /**
     * Returns the id of the user who marked this object as deleted.
     * 
     * @return user id.
     */
    String getDeletedBy();

    /**
     * Sets the id of the user who marked this object as deleted.
     * 
     * @param aDeletedBy
     *            user id.
     */
    void setDeletedBy(String aDeletedBy);

    /**
     * Returns the date/time at which this object was marked as deleted.
     * 
     * @return date when object was deleted.
     */
    Date getDeletedOn();

    /**
     * Sets the date/time at which this object was marked as deleted.
     * 
     * @param aDeletedOn
     *            date at which object was deleted.
     */
    void setDeletedOn(Date aDeletedOn);

    /**
     * Marks this object as deleted by the specified user at the current time.
     * 
     * @param aUserId
     *            user id that is marking the object as deleted.
     */
    void markAsDeleted(String aUserId);

    /**
     * Marks this object as deleted by the specified user at the specified time.
     * 
     * @param aUserId
     *            user id that is marking the object as deleted.
     * @param aDate
     *            date at which object was deleted.
     */
    void markAsDeleted(String aUserId, Date aDate);
}
