package com.zennoza.rcl.service.results;

import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;

/**
 * Result of creating a ReportExecutionRequestFolder, shaped like CreateFolderResult. Failure codes
 * come from AbstractContentNodeResult.FailureCode.
 */
public class CreateRerFolderResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    
    /** The folder that was created. */
    private ReportExecutionRequestFolder folder;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** Zero argument constructor for serialization purposes. */
    public CreateRerFolderResult()
    {
    }
    
    /**
    * Basic success constructor.
    * <br><p>
    * @param aFolder <code>Folder</code> that was created.
    */
    public CreateRerFolderResult(ReportExecutionRequestFolder aFolder)
    {
        folder = aFolder;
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
    public CreateRerFolderResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /**
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused this result to be returned.
    */
    public CreateRerFolderResult(Throwable anException)
    {
        super(anException);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public ReportExecutionRequestFolder getFolder()
    {
        // The BaseResult check runs before the folder is returned. The folder is null on any
        // result built by a failure constructor.
        ensureSucceeded(); 
        return folder;
    }
    
    public void setFolder(ReportExecutionRequestFolder aFolder)
    {
        this.folder = aFolder;
    }

}
