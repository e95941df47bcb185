package com.zennoza.rcl.base;

import com.zennoza.rcl.security.IRclUser;

/**
 * Declares the owner property.
 */
public interface IOwnable {

    /**
     * Returns the object's owner.
     * 
     * @return owner instance.
     */
    IRclUser getOwner();

    /**
     * Indicates who owns this object.
     * 
     * @param anOwner
     *            owner instance.
     */
    void setOwner(IRclUser anOwner);
}
