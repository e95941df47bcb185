/*
 * Carries the outcome of a content-manager call: a result list, or a failure flag with a reason
 * and an optional exception. Only the constructors set failed; setException leaves it as it is.
 * The no-argument form reports success with null results.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;

import java.util.List;

public class ContentManagerResult {

    private boolean failed = false;
    private String failureReason = "";
    private Throwable exception = null;

    private List<IBaseClass> results = null;

    public ContentManagerResult() {
    }

    public ContentManagerResult(List<IBaseClass> aResults) {
        this.results = aResults;
    }

    /**
     * Marks a failure but keeps the results passed in, with no exception.
     */
    public ContentManagerResult(String aFailureReason, List<IBaseClass> aResults) {
        this.failed = true;
        this.failureReason = aFailureReason;
        this.exception = null;
        this.results = aResults;
    }

    /**
     * Marks a failure from an exception and always sets results to null.
     */
    public ContentManagerResult(String aFailureReason, Throwable aThrowable) {
        this.failed = true;
        this.failureReason = aFailureReason;
        this.exception = aThrowable;
        this.results = null;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public boolean failed() {
        return failed;
    }

    public List<IBaseClass> getResults() {
        return results;
    }

    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable aException) {
        this.exception = aException;
    }

}
