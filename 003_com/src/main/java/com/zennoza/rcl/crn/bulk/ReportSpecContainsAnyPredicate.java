/*
 * Accepts an object only when it is an authored report whose specification contains at least one
 * of the search strings as a plain, case-sensitive substring; anything else evaluates to false.
 */
package com.zennoza.rcl.crn.bulk;

import com.zennoza.rcl.crn.CrnUtil;
import com.zalvaza.cogfusion.content.IAuthoredReport;
import com.zalvaza.cogfusion.content.IBaseClass;

import java.util.Collection;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;

public class ReportSpecContainsAnyPredicate implements ICognosObjectPredicate {

    private final String [] searchStrings;

    public ReportSpecContainsAnyPredicate(Collection<String> aSearchStrings) {
        // A null collection gives an empty array, and with no search strings evaluate returns
        // false for every object.
        searchStrings = aSearchStrings != null ? aSearchStrings.toArray(ArrayUtils.EMPTY_STRING_ARRAY) : ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public boolean evaluate(IBaseClass aBaseClass) {

        if (!(aBaseClass instanceof IAuthoredReport)) {
            return false;
        }

        IAuthoredReport report = (IAuthoredReport) aBaseClass;

        String spec = CrnUtil.defaultString(report.getSpecification());

        for (int i = 0; i < searchStrings.length; i++) {

            String searchString =  searchStrings[i];

            // An empty search string would match any non-null spec, but createPredicate never adds
            // one because it skips blank lines.
            if (StringUtils.contains(spec, searchString)) {
                return true;
            }

        }

        return false;

    }
}
