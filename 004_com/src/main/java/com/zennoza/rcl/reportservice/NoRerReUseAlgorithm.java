/*
 * Re-use policy whose determinePreviousRerId always returns null, so no earlier request is
 * re-used.
 */
package com.zennoza.rcl.reportservice;

public class NoRerReUseAlgorithm extends AbstractRerReUseAlgorithm implements IRerReUseAlgorithm
{

    public Long determinePreviousRerId( ReportExecutionRequest aRer, String aNamespace )
    {
       return null;
    }

}
