package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

/**
* Generic result for Fetch requests.
*
*/
public class FetchResult<T> extends BaseResult
{
    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------
    
    /** The retrieved Object. */
    private T fetched;
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    /** 
    * Basic failure constructor.
    */
    public FetchResult(String aFailureReason, int aFailureReasonCode)
    {
        // There is no zero-arg constructor, so every instance is built through one of these four
        // constructors.
        super(aFailureReason, aFailureReasonCode);
    }
    
    /** Basic successful result constructor. */
     public FetchResult(T aFetchedObject)
     {
           fetched = aFetchedObject;
     }

    /** 
     * Basic exception constructor.
     * <br><p>
     * @param anException Exception that caused the result to be constructed.
     */
     public FetchResult(Throwable anException, String aFailureReason)
     {
         super(anException, aFailureReason);
     }
    
     /** 
      * Basic exception constructor.
      * <br><p>
      * @param anException Exception that caused the result to be constructed.
      */
     public FetchResult(Throwable anException)
     {
         super(anException);
     }
     
     // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------

    public T getFetched()
    {
            // No success check is made here. Failure results return null, as does a success built
            // with null, so check failed() to tell them apart.
            return fetched;
    }
}
