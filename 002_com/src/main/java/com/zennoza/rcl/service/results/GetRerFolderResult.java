package com.zennoza.rcl.service.results;

import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;

/**
* Result for a request to fetch information on a folder.
*
*/
public class GetRerFolderResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    
    /** 
    * Folder returned in response to the fetch request if it succeeded. 
    */
    private ReportExecutionRequestFolder folder;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** Zero argument constructor for marshalling frameworks. */
    public GetRerFolderResult()
    {
    }
    
    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public void setFolder(ReportExecutionRequestFolder aFolder)
    {
        // This setter makes no success check; it lets marshalling frameworks fill an instance
        // built by the zero-arg constructor.
        folder = aFolder;
    }

    /** 
    * Successful result constructor.
    * <br><p>
    * @param aFolder <code>ReportExecutionRequestFolder</code> fetched.
    */
    public GetRerFolderResult(ReportExecutionRequestFolder aFolder)
    {
        // Only this constructor and the setter assign the folder. The failure constructors leave
        // it null.
        this.folder = aFolder;
    }
    
    /** 
    * Complete failure constructor.
    * <br><p>
    * @param aFailureReason <code>String</code> indicating the nature of the
    * failure.
    * <br><p>
    * @param aFailureReasonCode Integer code indicating the nature of the
    * failure.
    */
    public GetRerFolderResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /** 
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused the result to be constructed.
    */
    public GetRerFolderResult(Throwable anException)
    {
        super(anException);
    }

    public ReportExecutionRequestFolder getFolder()
    {
        // Returns the field without calling ensureSucceeded, so a failed result yields null.
        return folder;
    }
    
}
