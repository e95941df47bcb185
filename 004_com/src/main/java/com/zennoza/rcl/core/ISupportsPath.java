/*
 * Adds locale-neutral and localized path access to named objects, with a comparator ordering by
 * getPath().
 */
package com.zennoza.rcl.core;

import java.util.Comparator;

/**
 * Objects that have a name and a path.
 */
public interface ISupportsPath extends ISupportsName {
    public String PATH_SEPARATOR = "/";

    public String getPath();
    public String getPath(RclLocale aLocale);

    public final static Comparator ByPathComparator = new Comparator() {
        public int compare(Object aLhs, Object aRhs) {
            ISupportsPath lhs = (ISupportsPath)aLhs;
            ISupportsPath rhs = (ISupportsPath)aRhs;
            // Plain String order, so "/a/b" sorts before "/a/c".
            return lhs.getPath().compareTo(rhs.getPath());
        }
    };
}
