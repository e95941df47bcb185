package com.zennoza.rcl.service;

import com.zennoza.rcl.core.RerExecutionProcessorResult;

/**
 * Gets the shared context rather than the rer info alone, so it can change the generated report
 * before execution.
 */
public interface IRerPreExecutionProcessor extends IRerProcessor
{
	/**
	 * processor can examine the current rer info and the generated report, 
	 * and apply any changes it wants to apply.
	 * 
	 * @return The rer PreExecution Processor Result
	 */
	RerExecutionProcessorResult processRequest( IRerPreExecutionContext pRerPreExecutionContext ,
			                                    String pChainName );
}
