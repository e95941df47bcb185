package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

/**
* Resulting XML for REST exposed requests to generate a report specification.
*/
public class GetGeneratedReportSpecResult extends BaseResult
{
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    
    /** Specific set of failure codes for generate report spec operations. */
    public static class FailureCode extends BaseResult.FailureCode
    {
        /** The next available ID for creating additional instance codes. */
        private static int nextId = BaseResult.FailureCode.getMaxId();
        
        /** Pre-execution processor signaled to fail the RER. <br> */
        public static final int PRE_EXECUTION_PROCESSOR_FAILED = nextId++;
    }
    
    // -------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------

    /** The report specification XML. */
    private String reportSpecXml;

    /** 
    * The original report specification XML.
    */
    private String originalReportSpecXml;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    
    GetGeneratedReportSpecResult()
    {
    }

    /** 
    * Basic success constructor.
    * <br><p>
    * @param aReportSpecXml <code>String</code> containing the report specification
    * XML.
    * <br><p>
    * @param aOriginalReportSpecXml The original <code>String</code> containing the 
    * report specification XML.
    */
    public GetGeneratedReportSpecResult(String aReportSpecXml, String aOriginalReportSpecXml)
    {
        // A success carries both the generated spec XML and the original it came from. The
        // zero-arg constructor is package-private, so outside this package instances come only
        // from the two public constructors.
        this.originalReportSpecXml = aOriginalReportSpecXml;
        this.reportSpecXml = aReportSpecXml;
    }
    
    /** 
    * Basic failure constructor.
    * <br><p>
    * @param aFailureReason <code>String</code> containing an error message that
    * identifies the specific failure reason.
    * <br><p>
    * @param aFailureReasonCode Integer code indicating the nature of the failure.
    * <br><p>
    * @param aOriginalReportSpecXml The original <code>String</code> containing the 
    * report specification XML.
    */
    public GetGeneratedReportSpecResult(String aFailureReason, int aFailureReasonCode,
        String aOriginalReportSpecXml)
    {
        // The original spec is kept on failure so the caller still has the input, while the
        // generated spec stays null. PRE_EXECUTION_PROCESSOR_FAILED takes exactly the value
        // getMaxId() returns.
        super(aFailureReason, aFailureReasonCode);
        this.originalReportSpecXml = aOriginalReportSpecXml;
    }
    
    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    public String getReportSpecXml()
    {
        // No success check is made here; the value is null on failure.
        return reportSpecXml;
    }

    public String getOriginalReportSpecXml()
    {
        return originalReportSpecXml;
    }
}
