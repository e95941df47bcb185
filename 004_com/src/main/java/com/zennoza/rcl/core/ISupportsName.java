/*
 * Gives named objects a locale-aware getName, plus a shared comparator and a commons-collections
 * predicate that order or match them by that name.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.RclLocaleCache;

import java.util.Comparator;

import org.apache.commons.collections.Predicate;

/**
 * Interface to group objects that have a name.
 */
public interface ISupportsName {
    public String getName(RclLocale aLocale);

    // Compares by the name in the system default locale
    public final static Comparator ByNameComparator = new Comparator() {
        public int compare(Object aLhs, Object aRhs) {
            ISupportsName lhs = (ISupportsName)aLhs;
            ISupportsName rhs = (ISupportsName)aRhs;
            // Both sides are named in the system default locale, not a user's; a null name on the
            // left throws NullPointerException.
            return lhs.getName(RclLocaleCache.getSystemDefaultLocale()).compareTo(rhs.getName(RclLocaleCache.getSystemDefaultLocale()));
        }
    };

    public final static class ByNamePredicate implements Predicate {
        private String name;
        private RclLocale locale;
        public ByNamePredicate(String aName, RclLocale aRclLocale) {
            name = aName;
            locale = aRclLocale;
        }

        public boolean evaluate(Object anObject) {
            // Exact, case-sensitive match in the given locale; a non-ISupportsName argument fails
            // the cast.
            return name.equals(((ISupportsName)anObject).getName(locale));
        }
    }
}
