package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * <code>IRerReUseAlgorithm</code> implementation providing general use features which most or all <code>IRerReUseAlgorithm</code> implementations would need.
 */
public abstract class AbstractRerReUseAlgorithm implements IRerReUseAlgorithm, Serializable {

    /**
     * Retrieve the last RER with the same information as the given <code>aNewRer</code> and which matches our RER re-use algorithm.  Our search for
     * candidates is two-fold:
     *      1. Select all RERs with the same re-use hash code.
     *      2. Iterate over each candidate RER, returning the first whose <code>willCandidateRerSatisfyNewRer</code> method returns <code>true</code>.
     *
     * @param aNewRer the newly created (copy) <code>ReportExecutionRequest</code> into which new report execution inputs such as sorts or filters have been applied.
     * @param aMaxNumberReturn the maximum number of RER re-use hash code candidates we will retreive.
     * @return the matching <code>ReportExecutionRequest</code> or <code>null</code> if no match was found.
     * @see com.zennoza.rcl.reportservice.ReportExecutionRequest#getReUseHashCode
     */
    protected ReportExecutionRequest getLastRerWithSameInformation(ReportExecutionRequest aNewRer, int aMaxNumberReturn) {

        IReportExecutionRequestDao reportExecutionRequestDao = getReportExecutionRequestDao();

        // Uses the stored target report id when present; otherwise the target and its report must
        // be set.
        Long targetReportId = (aNewRer.getTargetReportId() != null) ? aNewRer.getTargetReportId() : aNewRer.getTarget().getTargetReport().getId();
        // The hash only narrows the search: equal hashes do not prove equal inputs, so each
        // candidate is checked below. At most aMaxNumberReturn rows come back, so a match past
        // that limit is not found.
        List candidateRerList = reportExecutionRequestDao.selectFromRerReUseHashCode(aNewRer.getReUseHashCode(), targetReportId, aNewRer.getReportSpecVersion(), aNewRer.getPackageVersion(), aMaxNumberReturn);

        // Note that candidateRerList can be null.
        if (candidateRerList != null) {
            for (Iterator itor = candidateRerList.iterator(); itor.hasNext();) {
                ReportExecutionRequest eachCandidateRer = (ReportExecutionRequest) itor.next();
                // The first qualifying candidate wins, so the DAO's result order decides which of
                // several matches is re-used.
                if (willCandidateRerSatisfyNewRer(aNewRer, eachCandidateRer)) {
                    return eachCandidateRer;
                }
            }
        }

        return null;
    }


    /**
     * Return <code>true</code> if the candidate RER qualifies to satisfy the newly created RER, <code>aNewRer</code>.  The candidate RER qualifies for re-use in
     * satisfying the new RER if it shares the following:
     *      1. Parameter set
     *      2. Output preferences
     *      3. Sort overrides
     *      4. Runtime filters
     *      5. Content adjustments
     *      6. Output locale
     *      7. Customer defined REI bucket, if the new RER has one
     * <p/>
     * <em>
     * <strong>Note that this method is intended to be overriden in subclasses for uses specific to those as necessary.</strong>
     * <p/>
     *
     * @param aNewRer the newly created (copy) <code>ReportExecutionRequest</code> into which new report execution inputs such as sorts or filters have been applied.
     * @param aEachCandidateRer the candidate <code>ReportExecutionRequest</code> to be compared to the newly created one to determine if it can satisfy it
     * @return <code>true</code> if the candidate RER qualifies satisfy the newly created RER.
     */
    protected boolean willCandidateRerSatisfyNewRer(ReportExecutionRequest aNewRer, ReportExecutionRequest aEachCandidateRer) {

        // Returns early at the first difference found.

        if (!aNewRer.getReportExecutionInputs().getParameterSet().equals(aEachCandidateRer.getReportExecutionInputs().getParameterSet())) {
            return false;
        }

        if(!aNewRer.getReportExecutionInputs().getOutputPreferences().equals(aEachCandidateRer.getReportExecutionInputs().getOutputPreferences())) {
            return false;
        }

        if (!aNewRer.getReportExecutionInputs().getSortOverrides().equals(aEachCandidateRer.getReportExecutionInputs().getSortOverrides())) {
            return false;
        }

        if(!aNewRer.getReportExecutionInputs().getRuntimeFilters().equals(aEachCandidateRer.getReportExecutionInputs().getRuntimeFilters())) {
            return false;
        }

        if (!aNewRer.getReportExecutionInputs().getContentAdjustments().equals(aEachCandidateRer.getReportExecutionInputs().getContentAdjustments())) {
            return false;
        }

        if(!aNewRer.getReportExecutionInputs().getOutputLocale().equals(aEachCandidateRer.getReportExecutionInputs().getOutputLocale())) {
            return false;
        }

        // Checked only when the new RER has a bucket; the new RER's reUseAlgorithmEquals decides,
        // and a candidate's bucket is otherwise ignored.
        if (aNewRer.getReportExecutionInputs().getCustomerDefinedReiBucket() != null && !aNewRer.getReportExecutionInputs().getCustomerDefinedReiBucket().reUseAlgorithmEquals(aEachCandidateRer.getReportExecutionInputs().getCustomerDefinedReiBucket())) {
            return false;
        }

        return true;
    }


    /**
     * Retrieve the value of the parameter (case sensitive) corresponding to <code>aParameterName</code>.  The parameterString is scanned for the parameter
     * name.  The value between the character following the parameter name and the next '&amp;' (or the end of the string) is returned.
     *
     * @param aParameterString the string (of parameters) to be scanned
     * @param aParameterName the name of the parameter to return the value for.
     * @return the parameter's value, or <code>null</code> if the parameter name is not found.
     */
    protected String getParameter(String aParameterString, String aParameterName) {
        // For "a=1&b=2", name "a" gives "1" and name "b" gives "2"; only the first occurrence of
        // the name as a whole parameter name is used: one that starts the string or follows an '&',
        // and is followed by '=' or the end. Padding the string with '&' and '=' finds it at the
        // same index.
        int startIndex = StringUtils.indexOf("&" + aParameterString + "=", "&" + aParameterName + "=");
        if (startIndex >= 0) {
            // A name at the very end of the string, as "b" in "a=1&b", yields an empty string.
            startIndex += aParameterName.length() + 1;  // advance past '=' sign.
            int endIndex = StringUtils.indexOf(aParameterString, "&", startIndex);
            // indexOf gives -1 when no '&' follows, so the value then runs to the end.
            if (endIndex >= startIndex) {
                return StringUtils.substring(aParameterString, startIndex, endIndex);
            }
            else {
                return StringUtils.substring(aParameterString, startIndex);
            }
        }
        return null;
    }

    /**
     * Candidates are found by this hash, so any override must give equal hashes to RERs that
     * willCandidateRerSatisfyNewRer would match.
     */
    public int generateReUseHashCode(ReportExecutionRequest aRer) {
        return ReportExecutionRequest.generateDefaultReUseHashCode(aRer);
    }

    /**
     * Return our report execution request DAO from the application context.
     *
     * @return our <code>IReportExecutionRequestDao</code>.
     */
    protected IReportExecutionRequestDao getReportExecutionRequestDao() {
        // Fetched from the application context on each call rather than held in a field.
        return (IReportExecutionRequestDao) RclAppContext.getAppContext().getBean("reportExecutionRequestDao");
    }
}
