package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

/**
 * Shared base for content-node results. Its FailureCode numbers its constants from getMaxId()
 * upward in declaration order. If getMaxId() returned 5, NO_SUCH_PARENT_FOLDER would be 5,
 * ILLEGAL_NAME 6 and NO_SUCH_TARGET_REPORT 11. nextId must stay declared above the constants
 * because they read it during static initialization, which runs in textual order. Append new codes
 * at the end so existing values keep their numbers.
 */
public abstract class AbstractContentNodeResult extends BaseResult
{
    // -------------------------------------------------------------------------
    // Public static fields
    // -------------------------------------------------------------------------
    
    /**
    * With respect to adding constants to this class, note that the failure 
    * codes in {@link BaseResult} start at <code>1</code>.
    */
    public static class FailureCode extends BaseResult.FailureCode
    {
        /** The next available ID for creating additional instance codes. */
        private static int nextId = getMaxId();
        
        /** 
        * ID of parent folder did not match any actual folder.<br>
        */
        public static final int NO_SUCH_PARENT_FOLDER = nextId++;
        
        /**
        * The desired name has invalid characters in it.<br>
        */
        public static final int ILLEGAL_NAME = nextId++;

        /**
        * A sibling already has the desired name.<br>
        */
        public static final int DUPLICATE_NAME = nextId++;

        /**
        * Can't create a new folder at root level for a non-admin user.<br>
        */
        public static final int NO_FILES_AT_ROOT_LEVEL = nextId++;

        /**
        * No valid Folder for desired path found.<br>
        */
        public static final int NO_SUCH_PATH = nextId++;

        /**
        * ID did not match any ContentFolder in the Rcl.<br>
        */
        public static final int NO_SUCH_ID = nextId++;
        
        /**
        * The desired target report could not be located<br>
        */
        public static final int NO_SUCH_TARGET_REPORT = nextId++;
    }
    
    // ------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------
    
    /**
    * Zero argument constructor for marshalling frameworks
    * that prefer a zero-arg constructor for deserialization.
    */
    protected AbstractContentNodeResult()
    {
    }
    
    /** 
    * Basic failure constructor.
    * <br><p>
    * @param aFailureReason <code>String</code> indicating the nature of the
    * failure.
    * <br><p>
    * @param aFailureReasonCode Integer code indicating the nature of the
    * failure.
    */
    protected AbstractContentNodeResult(String aFailureReason, int aFailureReasonCode)
    {
        // The constructors are protected, so only subclasses build these results. Each one passes
        // its failure data straight to BaseResult.
        super(aFailureReason, aFailureReasonCode);
    }

    /** 
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception throw which caused the operation to
    * fail.
    */
    protected AbstractContentNodeResult(Throwable anException)
    {
        super(anException);
    }
    
    /** 
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception throw which caused the operation to
    * fail.
    * <br><p>
    * @param aFailureReason <code>String</code> indicating the nature of the
    * failure.
    */
    protected AbstractContentNodeResult(Throwable anException, String aFailureReason)
    {
        super(anException, aFailureReason);
    }
    
    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------
    
    /**
    * Ensures that the request succeeded, delegating to the base result.
    */
    @Override
    public void ensureSucceeded()
    {
        // Delegates unchanged. Subclass getters call this before handing back their payload.
        super.ensureSucceeded();
    }
}
