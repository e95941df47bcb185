package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.reportservice.ReportFragment;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Result for fragment operations. Its codes live in FragmentFailureCode, numbered from getMaxId()
 * upward. If getMaxId() returned 5, ILLEGAL_NAME would be 5, DUPLICATE_NAME 6, NO_SUCH_ID 7 and
 * NULL_NAME_FIELD 8. Append new codes at the end so existing values keep their numbers.
 */
public class FragmentResult extends BaseResult
{
    public static final Log log = LogFactory.getLog(FragmentResult.class);
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    public static class FragmentFailureCode extends BaseResult.FailureCode
    {
        /** The next available ID for creating additional instance codes. */
        private static int nextId = getMaxId();
        
        /**
        * The desired name has invalid characters in it.<br>
        */
        public static final int ILLEGAL_NAME = nextId++;

        /**
        * A sibling already has the desired name.<br>
        */
        public static final int DUPLICATE_NAME = nextId++;

        /**
        * ID did not match any Fragment in the Rcl.<br>
        */
        public static final int NO_SUCH_ID = nextId++;
        
        /**
        * The desired name is null
        */
        public static final int NULL_NAME_FIELD = nextId++;
    }
    
    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------
    
    /** The fragment that was created, otherwise null if it failed. */
    private ReportFragment fragment;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
    * Basic failure constructor.
    * <br><p>
    * @param aFailureReason Error message indicating the reason for the 
    * failure.
    * <br><p>
    * @param aFailureReasonCode Failure code as indicated by one of the
    * static values defined in {@link FragmentFailureCode}.
    */
    public FragmentResult(String aFailureReason, int aFailureReasonCode)
    {
        super(aFailureReason, aFailureReasonCode);
    }
    
    /**
    * Basic successful result constructor.
    * <br><p>
    * @param aFragment <code>ReportFragment</code> that was created.
    */
    public FragmentResult(ReportFragment aFragment)
    {
        // Only this constructor and the setter assign the fragment; it is null on every failure
        // path.
        this.fragment = aFragment;
    } 

    /** Zero-arg constructor. */
    public FragmentResult()
    {
    }   
    
    /** 
    * Basic exception constructor.
    * <br><p>
    * @param anException Exception that caused the result to be constructed.
    * <br><p>
    * @param aFailureReason <code>String</code> indicating the nature of the
    * failure.
    */
    public FragmentResult(Throwable anException, String aFailureReason)
    {
        super(anException, aFailureReason);
    }

    /** 
     * Basic exception constructor.
     * <br><p>
     * @param anException Exception that caused the result to be constructed.
     */
     public FragmentResult(Throwable anException)
     {
    	 super(anException);
     }
     
    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    public ReportFragment getFragment()
    {
        // The BaseResult check runs before the fragment is returned. The setter below skips it so
        // that unmarshalling can fill the field.
        ensureSucceeded(); 
        return fragment;
    }
    
    public void setFragment(ReportFragment aFragment)
    {
        fragment = aFragment;
    }
}
