package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * The result object returned by executing a rer execution processor.
 */
public class RerExecutionProcessorResult implements Serializable
{
	/**
	 * Was the execution successful?
	 */
	boolean isSuccessful = true;
	
	/**
	 * When isSuccessful is false, this message will describe the error.
	 */
	String errorMessage;
	
	/**
	 * Underlying exception thrown when an error was found.
	 */
	Throwable errorThrown;
	
	/**
	 * Successful result. 
	 */
	public static RerExecutionProcessorResult SUCCESSFUL = new RerExecutionProcessorResult();
	
	/**
	 * Error constructor.
	 */
	public RerExecutionProcessorResult(String aErrorMessage, Throwable aErrorThrown)
	{
		super();
		// Both error constructors always mark the result as failed.
		this.isSuccessful = false;
		this.errorMessage = aErrorMessage;
		this.errorThrown = aErrorThrown;
	}
	
	/**
	 * Error constructor.
	 */
	public RerExecutionProcessorResult(Throwable aError)
	{
		super();
		this.isSuccessful = false;
		// The message may be null when the exception carries none.
		this.errorMessage = aError.getMessage();
		this.errorThrown = aError;
	}

	/**
	 * Get if the execution was successful.
	 */
	public boolean isSuccessful()
	{
		return this.isSuccessful;
	}
	
	/**
	 * If not successful, get a message describing the failure.
	 */
	public String getErrorMessage()
	{
		return this.errorMessage;
	}
	
	/**
	 * If not successful, get the failing exception.
	 */
	public Throwable getErrorThrown()
	{
		return this.errorThrown;
	}
	
	/**
	 * This constructor is private, so SUCCESSFUL is the only successful instance outside this
	 * class.
	 */
	private RerExecutionProcessorResult()
	{
		super();
		this.isSuccessful = true;
	}

}
