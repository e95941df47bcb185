package com.zennoza.rcl.service;

/**
 * Only a boolean success flag comes back. Pre-execution processors return a result object instead.
 */
public interface IRerPostExecutionProcessor extends IRerProcessor
{
	/**
	 * processor can examine the current rer info and make any adjustments.
	 * 
	 * @return true if successful.
	 */
	boolean processRequest( ReportExecutionRequestInfo pReportExecutionRequestInfo, String pChainName );
}
