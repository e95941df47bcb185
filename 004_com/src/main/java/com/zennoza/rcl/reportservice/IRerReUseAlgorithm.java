package com.zennoza.rcl.reportservice;

public interface IRerReUseAlgorithm
{

    /**
     * Determines if the specified ReportExecutionRequest can be re-used.
     * @return null if no REUSE id determined, otherwise the RER_ID (Primary Database key) to re-use.
     */
    Long determinePreviousRerId( ReportExecutionRequest aRer,
                                 String aNamespace );

    /**
     * Returns an int, so two different requests can produce the same value.
     */
    int generateReUseHashCode( ReportExecutionRequest aRer );

}
