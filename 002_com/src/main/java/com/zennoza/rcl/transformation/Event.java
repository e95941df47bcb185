/*
 * Base event carrying only the id of the request it reports on.
 */
package com.zennoza.rcl.transformation;

public class Event implements IProcessingEvent {
	private Long requestId;

	public void setRequestId(Long aRequestId) {
		requestId = aRequestId;
	}
	
	public Long getRequestId() {
		return requestId;
	}
}
