/*
 * Holds the outcome of one transform in one of three states: changed with the new object,
 * unchanged with both fields null, or failed with an error. The private constructor and the
 * factories never set both the object and the error, so isChanged is false for every error result.
 */
package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

import org.apache.commons.lang.Validate;

public final class TransformResult {

    private final IBaseClass resultObject;
    private final BulkOperationError error;

    /**
     * Carries no data, so one shared instance serves every unchanged result.
     */
    private static final TransformResult NO_CHANGE_RESULT = new TransformResult(null, null);

    private TransformResult(IBaseClass aResultObject, BulkOperationError aError) {
        error = aError;
        resultObject = aResultObject;
    }

    public static TransformResult createChangedResult(IBaseClass aResultObject) {

        // Validate.notNull throws IllegalArgumentException, so a changed result always holds an
        // object.
        Validate.notNull(aResultObject, "aResultObject can not be null");

        return new TransformResult(aResultObject, null);

    }

    public static TransformResult createNoChangedResult() {

        return NO_CHANGE_RESULT;

    }

    public static TransformResult createErrorResult(BulkOperationError aError) {

        Validate.notNull(aError, "aError can not be null");

        return new TransformResult(null, aError);

    }

    public boolean isChanged() {
        return resultObject != null;
    }

    public boolean isError() {
        return error != null;
    }

    public IBaseClass getResultObject() {
        return resultObject;
    }

    public BulkOperationError getError() {
        return error;
    }

}
