/*
 * Holds one long version number for optimistic concurrency. Two instances are equal exactly when
 * their versions match.
 */
package com.zennoza.rcl.base;

import java.io.Serializable;

public class DefaultOptimisticConcurrencySupport implements IOptimisticConcurrencySupport,
        Serializable {
    private static final long serialVersionUID = 1L;

    /** version used for optimistic concurrency. */
    private long version;

    /**
     * {@inheritDoc}
     */
    public long getVersion() {
        return this.version;
    }

    /**
     * {@inheritDoc}
     */
    public void setVersion(final long aVersion) {
        this.version = aVersion;
    }

    /**
     * {@inheritDoc}
     */
    public boolean equals(final Object anObject) {
        if (this == anObject) {
            return true;
        }
        if ((anObject == null) || !(anObject instanceof DefaultOptimisticConcurrencySupport)) {
            return false;
        }
        final DefaultOptimisticConcurrencySupport that =
                (DefaultOptimisticConcurrencySupport) anObject;
        if (version != that.version) {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    public int hashCode() {
        // Folds the 64-bit version into an int by XORing its high and low halves. For example,
        // version 4294967297 (0x100000001) gives 0x100000001 ^ 0x1 = 0x100000000, which casts to
        // 0.
        return (int) (version ^ (version >>> 32));
    }
}
