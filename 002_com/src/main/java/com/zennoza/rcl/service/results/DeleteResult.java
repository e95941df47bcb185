package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;

import javax.xml.bind.annotation.XmlAttribute;

/**
* Result for <code>delete</code> commands.
*
*/
public class DeleteResult extends BaseResult
{
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
	
	/**
	* With respect to adding constants to this class, note that the failure 
	* codes in {@link BaseResult} start at <code>1</code>.
	* <BR>
	* This class is currently empty.
	*/
	public static class FailureCode extends BaseResult.FailureCode
    {
        /** The next available ID for creating additional instance codes. */
        private static int nextId = getMaxId();
    }
	
    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------
    
    /** ID of object deleted. */
    private Long targetId;
    
    /** Human friendly identifier for what is being deleted. */
    private String targetName;
    
    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    /** 
	* Complete failure constructor.
	* <br><p>
	* @param aFailureReason <code>String</code> indicating the nature of the
	* failure.
	* <br><p>
	* @param aFailureReasonCode Integer code indicating the nature of the
	* failure.
	* <br><p>
	* @param aTargetId Optional ID of Rcl Node that was deleted.
    * <br><p>
    * @param aTargetName Human readable identification of object being deleted.
	*/
	public DeleteResult(String aFailureReason, int aFailureReasonCode, 
	    Long aTargetId, String aTargetName)
	{
		// Target id and name are kept on failure too, so the caller can tell which delete failed.
		super(aFailureReason, aFailureReasonCode);
		this.targetId = aTargetId;
		this.targetName = aTargetName;
	}
	
	/**
	* Successful result constructor.
	* <br><p>
	* @param aTargetId Optional ID of Rcl Node that was deleted.
	* <br><p>
    * @param aTargetName Human readable identification of object being deleted.
    * <br>
    * For example, for individual Cognos <b>items</b> it should be the complete 
    * path to the item, with the leading '/content' left off.
    */
	public DeleteResult(Long aTargetId, String aTargetName)
	{
		// The name is free display text. The id is optional and may be null.
		this.targetId = aTargetId;
		this.targetName = aTargetName;
	}
	
	/** 
	* Basic failure constructor.
	* <br><p>
	* @param anException <code>Throwable</code> that caused the failure.
	* @param aTargetId Optional ID of Node being deleted.
	*/
	public DeleteResult(Throwable anException, Long aTargetId)
	{
		// Only the id is recorded on this path; the target name stays null.
		super(anException);
		this.targetId = aTargetId;
	}
	
	/**
	* Basic failure constructor without target info.
	* <br><p>
	* @param anException <code>Throwable</code> that caused the failure.
	*/
	public DeleteResult(Throwable anException)
	{
		// Both target fields stay null.
		super(anException);
	}	
	
	/** Zero arg constructor for serialization. */
	public DeleteResult()
	{
	}
	
	// ------------------------------------------------------------------------
	// JavaBeans Accessors
	// ------------------------------------------------------------------------
	
	@XmlAttribute public String getTargetName()
	{
		// Both getters are marshalled as XML attributes. JAXB writes no attribute for a null
		// value, so a missing id or name simply drops out of the output.
		return targetName;
	}
	
	@XmlAttribute public Long getTargetId()
	{
		return targetId;
	}

    /**
     * These setters let unmarshalling fill an instance built by the zero-arg constructor.
     */
    public void setTargetId(Long aTargetId)
    {
        targetId = aTargetId;
    }

    public void setTargetName(String aTargetName)
    {
        targetName = aTargetName;
    }

}
