package com.zennoza.rcl.service;

/**
 * Policy for cleaning up old report execution request logs
 *
 */
public interface IReportExecutionRequestCleanupPolicy {
	public static final String BEAN_NAME = "reportExecutionRequestCleanupPolicy";

	/**
	 * A no-op implementation for places that require a policy but should delete nothing.
	 */
	public static class NULL_POLICY implements IReportExecutionRequestCleanupPolicy {
		@Override
		public void deleteOldReportExecutionRequests() {

		}
	}

	public void deleteOldReportExecutionRequests();

}
