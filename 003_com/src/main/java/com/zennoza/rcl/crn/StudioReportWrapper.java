package com.zennoza.rcl.crn;

/**
 * The crosstab report wrapper as the studio reports use it: built from the default crosstab
 * template, or from a base report spec.
 */
public class StudioReportWrapper extends CrosstabReportWrapper {

    public StudioReportWrapper(String aModelPath) {
        super(aModelPath);
    }

    public StudioReportWrapper(String aModelPath, String aReportSpec) {
        super(aModelPath, aReportSpec);
    }
}
