package com.zennoza.rcl.service.results;

import com.zennoza.rcl.core.ContentFolder;

/**
 * Result of creating a content folder. Only the success constructor sets the folder, and it stays
 * null on failure. Failure codes come from AbstractContentNodeResult.FailureCode.
 */
public class CreateFolderResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------
    
    /** The folder that was created, otherwise null if it failed. */
    private ContentFolder folder;
    
    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /** Zero argument constructor for serialization purposes. */
    public CreateFolderResult()
    {
    }
    
    /**
    * Basic success constructor.
    * <br><p>
    * @param aFolder <code>Folder</code> that was created.
    */
    public CreateFolderResult(ContentFolder aFolder)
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
    public CreateFolderResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /**
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused this result to be returned.
    */
    public CreateFolderResult(Throwable anException)
    {
        super(anException);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public ContentFolder getFolder()
    {
        // The BaseResult check runs before the folder is returned. The setter below skips it so
        // that unmarshalling can fill the field.
        ensureSucceeded(); 
        return folder;
    }
    
    public void setFolder(ContentFolder aFolder)
    {
        this.folder = aFolder;
    }

}
