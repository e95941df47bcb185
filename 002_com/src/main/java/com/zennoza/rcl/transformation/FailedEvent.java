package com.zennoza.rcl.transformation;

/**
 * status and process return this for a FAILED request, carrying the failure message.
 */
public class FailedEvent extends Event {
	private String message;

	public void setMessage(String aMessage) {
		message = aMessage;
	}

	@Override
	public String toString() {
		return message;
	}
}
