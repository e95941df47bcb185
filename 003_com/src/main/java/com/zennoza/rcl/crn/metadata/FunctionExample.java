/*
 * Plain holder for one function example: the example text, its result and a result data string,
 * all settable after construction.
 */
package com.zennoza.rcl.crn.metadata;

public class FunctionExample {
    /**
     * Package-private, so classes in this package can read or write these fields without the
     * accessors.
     */
    String example;
    String result;
    String resultData;

    public FunctionExample(String aExample,
                           String aResult,
                           String aResultData
    ) {
        example = aExample;
        result = aResult;
        resultData = aResultData;

    }

    public String getExample() {
        return example;
    }

    public void setExample(String aExample) {
        example = aExample;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String aResult) {
        result = aResult;
    }

    public String getResultData() {
        return resultData;
    }

    public void setResultData(String aResultData) {
        resultData = aResultData;
    }
}
