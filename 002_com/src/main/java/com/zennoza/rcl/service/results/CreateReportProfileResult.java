package com.zennoza.rcl.service.results;

import com.zennoza.rcl.core.ReportProfile;

/**
* Result for creating a Report Profile in a Rcl.
*/
public class CreateReportProfileResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    
    /** 
    * The report profile that was created or null, if creation of the
    * profile failed.
    */
    private ReportProfile reportProfile;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** Zero argument constructor for serialization purposes. */
    public CreateReportProfileResult()
    {
    }
    
    /**
    * Basic success constructor.
    * <br><p>
    * @param aReportProfile Profile that was created.
    */
    public CreateReportProfileResult(ReportProfile aReportProfile)
    {
        // Only this constructor sets the profile; every failure constructor leaves it null.
        reportProfile = aReportProfile;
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
    public CreateReportProfileResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /**
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused this result to be returned.
    */
    public CreateReportProfileResult(Throwable anException)
    {
        super(anException);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public ReportProfile getReportProfile()
    {
        // Returns the field without calling ensureSucceeded. On a failed result the value is null,
        // so check failed() first.
        return reportProfile;
    }
    
    public void setReportProfile(ReportProfile aReportProfile)
    {
        this.reportProfile = aReportProfile;
    }

}
