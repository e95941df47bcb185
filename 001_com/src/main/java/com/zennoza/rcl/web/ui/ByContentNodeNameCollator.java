/*
 * Collator that orders ContentViewItems by their content node's name in one RclLocale. It
 * delegates the string comparison to the platform Collator for that locale's Java locale.
 * Collation keys are not supported, so only the two compare methods are usable.
 */
package com.zennoza.rcl.web.ui;

import com.zennoza.rcl.core.RclLocale;

import java.text.CollationKey;
import java.text.Collator;

public class ByContentNodeNameCollator extends Collator {
    private Collator instance;
    private RclLocale rclLocale;

    public ByContentNodeNameCollator(RclLocale aRclLocale) {
        instance = Collator.getInstance(aRclLocale.getJavaLocale());
        rclLocale = aRclLocale;
    }

    /**
     * Equality requires the base Collator state (strength, decomposition) to match, along with
     * both the delegate and the locale.
     */
    public boolean equals(Object aObject) {
        if (this == aObject) return true;
        if (aObject == null || getClass() != aObject.getClass()) return false;
        if (!super.equals(aObject)) return false;

        ByContentNodeNameCollator that = (ByContentNodeNameCollator) aObject;

        if (instance != null ? !instance.equals(that.instance) : that.instance != null)
            return false;
        if (rclLocale != null ? !rclLocale.equals(that.rclLocale) : that.rclLocale != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result = (instance != null ? instance.hashCode() : 0);
        // Combines the two fields with the multiplier 29, e.g. delegate hash 2 and locale hash 5
        // give 29*2+5 = 63.
        result = 29 * result + (rclLocale != null ? rclLocale.hashCode() : 0);
        return result;
    }

    public CollationKey getCollationKey(String aSource) {
        throw new RuntimeException("getCollationKey not implemented");
    }

    /**
     * Both arguments must be ContentViewItems, or the cast throws ClassCastException; names are
     * read in this collator's locale.
     */
    public int compare(Object aLhs, Object aRhs) {
        ContentViewItem lhs = (ContentViewItem) aLhs;
        ContentViewItem rhs = (ContentViewItem) aRhs;
        return compare(lhs.getContentNode().getName(rclLocale),
                       rhs.getContentNode().getName(rclLocale));
    }

    public int compare(String aSource, String aTarget) {
        return instance.compare(aSource, aTarget);
    }
}
