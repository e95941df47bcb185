package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The master result from executing n processors
 */
public class RerExecutionProcessorResultList implements Serializable
{
	private boolean allSucceeded = true;
	private List<RerExecutionProcessorResult> results = new ArrayList<RerExecutionProcessorResult>();
	
	/**
	 * Add a result to the list.
	 */
	public void addResult(RerExecutionProcessorResult aResult)
	{
		results.add(aResult);
		// Once false, the flag is never reset. Results added straight to the list from
		// getResults() do not update it.
		if(this.allSucceeded && !aResult.isSuccessful())
			this.allSucceeded = false;
	}
	
	/**
	 * Get the list of all results
	 */
	public List<RerExecutionProcessorResult> getResults()
	{
		// This returns the live list, not a copy.
		return this.results;
	}
	
	/**
	 * Get list of failed results.  May be a subset of all results.
	 */
	public List<RerExecutionProcessorResult> getFailedResults()
	{
		List<RerExecutionProcessorResult> failed = new ArrayList<RerExecutionProcessorResult>();
		for (RerExecutionProcessorResult eachResult : this.results)
		{
			if(!eachResult.isSuccessful())
				failed.add(eachResult);
		}
		return failed;
	}
	
	/**
	 * Flag intended to quickly verify all execution succeeded.
	 */
	public boolean getAllSucceeded()
	{
		return this.allSucceeded;
	}
	
	/**
	 * If an error occurred, find the first error thrown.
	 */
	public Throwable getFirstException()
	{
		List<RerExecutionProcessorResult> failed = this.getFailedResults();
		// The result is null when nothing failed, or when the first failure was built without a
		// Throwable.
		return failed.size() > 0 ? failed.get(0).getErrorThrown() : null;
	}
	
}
