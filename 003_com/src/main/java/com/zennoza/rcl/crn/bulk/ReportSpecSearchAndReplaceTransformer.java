/*
 * Rewrites the specification of an authored report by applying every replacement pair in array
 * order, each to the output of the one before. A change is reported only when the final text
 * differs from the original. In that case the report is updated in place and returned inside the
 * changed result.
 */
package com.zennoza.rcl.crn.bulk;

import com.zennoza.rcl.crn.CrnUtil;
import com.zalvaza.cogfusion.content.IAuthoredReport;
import com.zalvaza.cogfusion.content.IBaseClass;

import java.util.Collection;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;

final class ReportSpecSearchAndReplaceTransformer implements ICognosObjectTransformer {

    private final ReplacementDef[] replacementDefinitions;

    /**
     * An immutable pair. Its equals and hashCode use both strings and handle nulls, so a set of
     * definitions holds each distinct pair only once.
     */
    public static class ReplacementDef {

        /**
         * Zero-length, so a single instance serves both as the toArray type argument and as the
         * value when no definitions are given.
         */
        public static final ReplacementDef[] EMPTY_ARRAY = new ReplacementDef[] {};

        private final String searchString;
        private final String replacementString;

        public ReplacementDef(String aSearchString, String aReplacementString) {
            searchString = aSearchString;
            replacementString = aReplacementString;
        }


        public String getSearchString() {
            return searchString;
        }

        public String getReplacementString() {
            return replacementString;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ReplacementDef that = (ReplacementDef) o;

            if (replacementString != null ? !replacementString.equals(that.replacementString) : that.replacementString != null)
                return false;
            if (searchString != null ? !searchString.equals(that.searchString) : that.searchString != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = searchString != null ? searchString.hashCode() : 0;
            result = 31 * result + (replacementString != null ? replacementString.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).
                    append("searchString", searchString).
                    append("replacementString", replacementString).
                    toString();
        }
    }

    public ReportSpecSearchAndReplaceTransformer(Collection<ReplacementDef> aReplacementDefs) {

        // The array follows the collection's iteration order, and that order decides the order in
        // which the replacements run.
        replacementDefinitions = aReplacementDefs != null ? aReplacementDefs.toArray(ReplacementDef.EMPTY_ARRAY) : ReplacementDef.EMPTY_ARRAY;

    }

    @Override
    public TransformResult transform(String aSearchPath, IBaseClass aBaseClass) {

        if (!(aBaseClass instanceof IAuthoredReport)) {
            return TransformResult.createNoChangedResult();
        }

        IAuthoredReport report = (IAuthoredReport) aBaseClass;

        String spec = CrnUtil.defaultString(report.getSpecification());

        // An empty spec is returned as unchanged without running any replacement.
        if (StringUtils.isEmpty(spec)) {return TransformResult.createNoChangedResult();}

        String newSpec = spec;

        for (int i = 0; i < replacementDefinitions.length; i++) {

            ReplacementDef def = replacementDefinitions[i];

            // Replacements chain. With ("A","B") before ("B","C"), "A" ends as "C". With ("x","y")
            // before ("y","x"), "x" ends as "x" again and counts as unchanged. StringUtils.replace
            // leaves the text as it is when the search string is empty or null.
            newSpec = StringUtils.replace(newSpec, def.getSearchString(), def.getReplacementString());

        }

        if (!StringUtils.equals(spec, newSpec)) {

            report.setSpecification(newSpec);

            return TransformResult.createChangedResult(report);

        }

        return TransformResult.createNoChangedResult();

    }

}
