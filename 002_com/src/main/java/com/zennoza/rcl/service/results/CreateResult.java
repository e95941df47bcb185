package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

/**
 * Generic create result. There is no zero-arg constructor, so every instance is built through one
 * of the four constructors below.
 */
public class CreateResult<T> extends BaseResult
{
	// ------------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------------
	
	/** The newly created Object. */
    private T created;

    // ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------
    
	/** 
	* Basic failure constructor.
	*/
	public CreateResult(String aFailureReason, int aFailureReasonCode)
	{
		super(aFailureReason, aFailureReasonCode);
	}
	
    /** Basic constructor. */
     public CreateResult(T aCreated)
     {
           created = aCreated;
     }

    /** 
     * Basic exception constructor.
     * <br><p>
     * @param anException Exception that caused the result to be constructed.
     */
     public CreateResult(Throwable anException, String aFailureReason)
     {
    	 super(anException, aFailureReason);
     }
    
     /** 
      * Basic exception constructor.
      * <br><p>
      * @param anException Exception that caused the result to be constructed.
      */
     	public CreateResult(Throwable anException)
     {
     	super(anException);
     }
     
     // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------

    public T getCreated()
    {
            // Returns the field with no success check. Failure results give null, and so does a
            // success built with null, so use failed() to tell them apart.
            return created;
    }
}
