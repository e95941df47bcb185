package com.zennoza.rcl.service;

/**
 * Calculates statistics about the user's report, report profile, last execution and updates fields in the ReportExecutionRequest
 *
 */
public interface IExecutionStatisticsProcessor extends IRerPreExecutionProcessor {
	/**
	 * Adds nothing to IRerPreExecutionProcessor except this constant.
	 */
	public static final String BEAN_NAME = "executionStatisticsProcessor";

}
