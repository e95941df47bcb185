package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;

import org.apache.commons.collections.Predicate;

/**
 * Matches content objects whose search path equals the given path exactly, including case. An
 * object with no search path never matches.
 */
public class BaseClassSearchPathPredicate implements Predicate {

    private String searchPath;

    public BaseClassSearchPathPredicate (final String aSearchPath) {
        searchPath = aSearchPath;
    }

    /**
     * Returns true if the Cognos BaseClass search path matches the search path.
     *
     * @param anObject IBaseClass to be evaluated against the search path
     * @return true if the Cognos BaseClass matches the search path passed in.
     */
    public boolean evaluate(Object anObject) {
        // Any argument that is not an IBaseClass throws ClassCastException.
        IBaseClass baseClass = (IBaseClass) anObject;

        if (baseClass.getSearchPath() == null) {
            return false;
        }

        return this.searchPath.equals(baseClass.getSearchPath());
    }

}
