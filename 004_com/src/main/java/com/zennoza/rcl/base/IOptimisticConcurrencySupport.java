package com.zennoza.rcl.base;

/**
 * Adds support for using versioning to implement optimistic concurrency.
 */
public interface IOptimisticConcurrencySupport {
    /**
     * Returns a version number for this object.
     * 
     * @return version value.
     */
    long getVersion();

    /**
     * Sets a version number for this object.
     * 
     * @param aVersion
     *            version value.
     */
    void setVersion(final long aVersion);
}
