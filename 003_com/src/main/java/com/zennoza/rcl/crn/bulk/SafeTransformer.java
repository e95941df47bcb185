package com.zennoza.rcl.crn.bulk;

import com.zalvaza.cogfusion.content.IBaseClass;

/**
 * Callers always get a non-null result. Failures become error results tagged with the search path
 * rather than exceptions.
 */
final class SafeTransformer extends AbstractTransformerDecorator {

    protected SafeTransformer(ICognosObjectTransformer aTransformer) {
        super(aTransformer);
    }

    @Override
    public TransformResult transform(String aSearchPath, IBaseClass aBaseClass) {

        try {

            TransformResult result = super.transform(aSearchPath, aBaseClass);

            if (result != null) {

                return result;

            } else {

                // a missing result is reported as an error
                return TransformResult.createErrorResult(new BulkOperationError(aSearchPath, "Null result returned", null));

            }

        } catch (Throwable e) {

            // failures are reported as an error result instead of propagating
            return TransformResult.createErrorResult(new BulkOperationError(aSearchPath, e.getMessage(), e));

        }

    }
}
