/*
 * Counts attempts of a retried call and answers whether to try again or give up with an exception;
 * callers increment once per attempt and mark success.
 */
package com.zennoza.rcl.crn;

/**
 * Class for use by SDK based implementations
 * which tracks the state of number of 
 * retries. 
 *  
 */
public class SdkRetryTracker {
	public final static int DEFAULT_RETRY_ATTEMPTS = 3;
	private int retries = 0;
	private boolean	succeeded = false;
	private boolean failOnRetryLimit = true;
	private int maxRetryAttempts = DEFAULT_RETRY_ATTEMPTS;

	SdkRetryTracker() {}
	
	SdkRetryTracker(int aRetryAttempts) {
		this.maxRetryAttempts = aRetryAttempts;
	}
	public void incrementAttempts() {
		retries++;
	}

	public void setSucceeded() {
		this.succeeded = true;
	}
	
	/**
	 * With the default limit of 3, this turns false after the third increment, and
	 * shouldThrowException turns true unless setSucceeded was called.
	 */
	public boolean shouldRetry()	{
		return (!succeeded && retries < maxRetryAttempts);
	}
	
	public boolean shouldThrowException()	{
		return (!this.succeeded && retries >= maxRetryAttempts && failOnRetryLimit);
	}
	
	public int getRetryAttempt() {
		return retries;
	}

}
