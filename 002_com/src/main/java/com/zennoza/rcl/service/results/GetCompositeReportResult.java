package com.zennoza.rcl.service.results;

import com.zennoza.rcl.core.CompositeReport;

/**
* Result for a request to get composite report information.
*/
public class GetCompositeReportResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    
    /** 
    * <code>ComposteReport</code> returned in response to the fetch request
    * if it succeeded. 
    */
    private CompositeReport compositeReport;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** Zero argument constructor for serialization purposes. */
    public GetCompositeReportResult()
    {
    }
    
    /**
    * Basic success constructor.
    * <br><p>
    * @param aCompositeReport Report that was fetched.
    */
    public GetCompositeReportResult(CompositeReport aCompositeReport)
    {
        // Only this constructor sets the report; both failure constructors leave it null.
        compositeReport = aCompositeReport;
    }    

    /**
    * Basic failure constructor.
    * <br><p>
    * @param aFailureReason Error message indicating the reason for the 
    * failure.
    * <br><p>
    * @param aFailureReasonCode Failure code as indicated by one of the
    * static values defined in {@link FailureCode}.
    */
    public GetCompositeReportResult(String aFailureReason, int aFailureReasonCode)
    {
        // Codes come from AbstractContentNodeResult.FailureCode, for example NO_SUCH_ID.
        super(aFailureReason, aFailureReasonCode);
    }
    
    /**
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused this result to be returned.
    */
    public GetCompositeReportResult(Throwable anException)
    {
        super(anException);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public CompositeReport getCompositeReport()
    {
        // The BaseResult check runs before the report is returned. The setter skips it so that a
        // zero-arg instance can be filled during unmarshalling.
        ensureSucceeded(); 
        return compositeReport;
    }
    
    public void setCompositeReport(CompositeReport aCompositeReport)
    {
        this.compositeReport = aCompositeReport;
    }

}
