package com.zennoza.rcl.service.results;

import com.zennoza.rcl.core.CompositeReport;

/**
* Result for creating a Composite Report in a Rcl.  The composite report 
* passed to the service method invoking this result will contain metadata 
* for the Composite Report that was created; the metadata only about the
* composite report itself and <b>not</b>its allocation & allocation details. 
*/
public class CreateCompositeReportResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    
    /** The composite report that was created, otherwise null if it failed. */
    private CompositeReport compositeReport;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** Zero argument constructor for serialization purposes. */
    public CreateCompositeReportResult()
    {
    }
    
    /**
    * Basic success constructor.
    * <br><p>
    * @param aCompositeReport Report that was created.
    */
    public CreateCompositeReportResult(CompositeReport aCompositeReport)
    {
        // Only this constructor sets the report, so it stays null on every failure path.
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
    public CreateCompositeReportResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /**
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused this result to be returned.
    */
    public CreateCompositeReportResult(Throwable anException)
    {
        super(anException);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public CompositeReport getCompositeReport()
    {
        // The BaseResult check runs before the field is returned. On a failed result the field
        // itself is null.
        ensureSucceeded(); 
        return compositeReport;
    }
    
    /**
     * The setter makes no success check, which lets marshalling code fill an instance built by the
     * zero-arg constructor.
     */
    public void setCompositeReport(CompositeReport aCompositeReport)
    {
        this.compositeReport = aCompositeReport;
    }

}
