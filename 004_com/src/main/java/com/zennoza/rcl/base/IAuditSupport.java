package com.zennoza.rcl.base;

import java.util.Date;

/**
 * Adds support for audit properties.
 */
public interface IAuditSupport {

    /**
     * Returns the date/time when this object was created.
     * 
     * @return the creation date object.
     */
    Date getCreatedOn();

    /**
     * Sets the date/time when this object was created.
     * 
     * @param aCreatedOn
     *            creation date.
     */
    void setCreatedOn(Date aCreatedOn);

    /**
     * Returns the user ID of the user who created this object.
     * 
     * @return user id of creator.
     */
    String getCreatedBy();

    /**
     * Sets the user ID of the user who created this object.
     * 
     * @param aCreatedBy
     *            user id of creator.
     */
    void setCreatedBy(String aCreatedBy);

    /**
     * Returns the date/time when this object was last updated.
     * 
     * @return date when updated.
     */
    Date getLastUpdatedOn();

    /**
     * Sets the date/time when this object was last updated.
     * 
     * @param aLastUpdatedOn
     *            updated date to set.
     */
    void setLastUpdatedOn(Date aLastUpdatedOn);

    /**
     * Returns the ID of the last user who updated this object.
     * 
     * @return user id of last updater.
     */
    String getLastUpdatedBy();

    /**
     * Sets the ID of the last user who updated this object.
     * 
     * @param aLastUpdatedBy
     *            last updater id to set.
     */
    void setLastUpdatedBy(String aLastUpdatedBy);

    /**
     * Marks this object as created by the specified user at the current time.
     * 
     * @param aUserId
     *            user id of the creator.
     */
    void markAsCreated(String aUserId);

    /**
     * Marks this object as created by the specified user/time.
     * 
     * @param aUserId
     *            user id of the creator.
     * @param aDate
     *            creation date.
     */
    void markAsCreated(String aUserId, Date aDate);

    /**
     * Marks this object as last updated by the specified user at the current
     * time.
     * 
     * @param aUserId
     *            user id of the updater.
     */
    void markAsUpdated(String aUserId);

    /**
     * Marks this object as last updated by the specified user at the specific
     * time.
     * 
     * @param aUserId
     *            user id of the updater.
     * @param aDate
     *            the date when object was updated.
     */
    void markAsUpdated(String aUserId, Date aDate);

    /**
     * Marks this object as last updated by the specified user, and copies
     * creation details from the original instance.
     * 
     * @param aUserId
     *            user id of the updater.
     * @param aOriginalInstance
     *            original instance (DefaultAuditSupport).
     */
    void markAsUpdated(String aUserId, DefaultAuditSupport aOriginalInstance);
}
