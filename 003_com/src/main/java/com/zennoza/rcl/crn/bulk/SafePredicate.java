/*
 * Wraps another predicate so that any Throwable raised during its evaluation, errors included, is
 * logged with the object's search path and turned into false. One failing object then counts as a
 * non-match instead of stopping the caller.
 */
package com.zennoza.rcl.crn.bulk;

import com.zennoza.rcl.crn.CrnUtil;
import com.zalvaza.cogfusion.content.IBaseClass;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class SafePredicate extends AbstractPredicateDecorator {

    private static final Log log = LogFactory.getLog(SafePredicate.class);

    protected SafePredicate(ICognosObjectPredicate aPredicate) {
        super(aPredicate);
    }

    @Override
    public boolean evaluate(IBaseClass aBaseClass) {

        try {

            return super.evaluate(aBaseClass);

        } catch (Throwable e) {

            log.error("error while evaluating predicate for [" + CrnUtil.defaultString(aBaseClass.getSearchPath()) + "]", e);

            return false;

        }

    }

}
