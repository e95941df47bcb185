package com.zennoza.rcl.service.results;

import com.zennoza.rcl.core.ContentFolder;

/**
* Result for a request to fetch information on a folder.  It contains 
* an instance of <code>ContentFolder</code> that may have been fetched, based
* on the type of operation requested.  More or less information myy have
* been populated in terms of the Folder's composites and associations with
* other folders & reports.
*
*/
public class GetFolderResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Members
    // -------------------------------------------------------------------------
    
    /** 
    * Folder returned in response to the fetch request if it succeeded. 
    */
    public ContentFolder folder;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** 
    * Successful result constructor.
    * <br><p>
    * @param aFolder <code>ContentFolder</code> fetched.
    */
    public GetFolderResult(ContentFolder aFolder)
    {
        // There is no zero-arg constructor and no setter, so only this constructor sets the
        // folder. How much of the folder's contents and associations is filled depends on the
        // operation requested.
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
    public GetFolderResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /** 
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused the result to be constructed.
    */
    public GetFolderResult(Throwable anException)
    {
        super(anException);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public ContentFolder getFolder()
    {
        // Returns the field without calling ensureSucceeded. Failure results return null, so check
        // failed() first.
        return folder;
    }
    
}
