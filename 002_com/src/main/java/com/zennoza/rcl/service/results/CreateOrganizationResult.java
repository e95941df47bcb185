package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.security.Organization;

/**
* Provides infromation on the status & result of CreateOrganization call.
*
*/
public class CreateOrganizationResult extends BaseResult
{
	// ------------------------------------------------------------------------
	// Constants
	// ------------------------------------------------------------------------
	
    public static class FailureCode extends BaseResult.FailureCode
    {
        /** The next available ID for creating additional instance codes. */
        private static int nextId = BaseResult.FailureCode.getMaxId();
    	
        /** 
        * The desired name was a duplicate name for an existing org.<br>
        */
        public static final int DUPLICATE_NAME = nextId++;
    }
	
	// ------------------------------------------------------------------------
	// Members
	// ------------------------------------------------------------------------
	
	/** Root content folder of the newly created organization. */
	private ContentFolder rootContentFolder;
	
	/** Root RER folder of the newly created organization. */
	private ReportExecutionRequestFolder rootRerFolder;
	
	/** The newly created organization. */
	private Organization organization;
	
	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	/** 
	* Zero argument constructor for marshalling frameworks
	* that prefer a zero-arg constructor for deserialization.
	*/
	public CreateOrganizationResult()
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
	public CreateOrganizationResult(String aFailureReason, int aFailureReasonCode)
	{
		// Failure results leave all three payload fields null. FailureCode here extends
		// BaseResult.FailureCode directly, so DUPLICATE_NAME takes exactly the value getMaxId()
		// returns. Compare codes only against this class's own constants.
		super(aFailureReason, aFailureReasonCode);
	}
	
	/** 
	* Basic exception constructor.
	* <br><p>
	* @param anException Exception that caused the result to be constructed.
	*/
	public CreateOrganizationResult(Throwable anException)
	{
		super(anException);
	}
	
	/** 
	* Basic successful result constructor.
	* <br><p>
	* @param aOrganization <code>Organization</code> that was created.
	* <br><p>
	* @param aRootContentFolder Content folder for the organization.
	* <br><p>
	* @param aRootRerFolder RER folder for the organization.
	*/
	public CreateOrganizationResult(
		Organization aOrganization, ContentFolder aRootContentFolder,
		ReportExecutionRequestFolder aRootRerFolder)
	{
		// A success result carries the organization together with its root content folder and its
		// root RER folder.
		organization = aOrganization;
		rootContentFolder = aRootContentFolder;
		rootRerFolder = aRootRerFolder;
	}
	
	// ------------------------------------------------------------------------
	// JavaBeans Accessors
	// ------------------------------------------------------------------------
	
	public ContentFolder getRootContentFolder()
	{
        // Each getter runs the BaseResult check first. The setters do not, which leaves them
        // usable by marshalling code on a zero-arg instance.
        ensureSucceeded();
		return rootContentFolder;
	}
	
	public void setRootContentFolder(ContentFolder aRootContentFolder)
	{
		this.rootContentFolder = aRootContentFolder;
	}
	
	public ReportExecutionRequestFolder getRootRerFolder()
	{
        ensureSucceeded();
		return rootRerFolder;
	}
	
	public void setRootRerFolder(ReportExecutionRequestFolder aRootRerFolder)
	{
		this.rootRerFolder = aRootRerFolder;
	}
	
	public Organization getOrganization()
	{
        ensureSucceeded();
		return organization;
	}
	
	public void setOrganization(Organization aOrganization)
	{
		this.organization = aOrganization;
	}
}
