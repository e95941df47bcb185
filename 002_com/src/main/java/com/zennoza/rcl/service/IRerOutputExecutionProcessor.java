package com.zennoza.rcl.service;

import com.zennoza.rcl.crn.OutputFormatEnum;

import java.io.OutputStream;

/**
 * An output processor can wrap the stream the generated output is written to.
 */
public interface IRerOutputExecutionProcessor extends IRerProcessor
{
	/**
	 * @param pOutputFormat -- the generated output format
	 * @param pReportExecutionRequestInfo -- rer info
	 * @param pChainName -- the name of the chain that is being executed
	 * @return true if this processor can handle the output request.
	 */
	boolean isInterestedIn( OutputFormatEnum pOutputFormat,
			ReportExecutionRequestInfo pReportExecutionRequestInfo, String pChainName );

	/**
	 * Gets the target stream and must return the stream to write through. Chain name and rer info
	 * match those passed to isInterestedIn.
	 */
	OutputStream getTranslationStream( OutputStream pTargetStream, OutputFormatEnum pTargetOutputFormat,
			ReportExecutionRequestInfo pReportExecutionRequestInfo, String pChainName );
}
