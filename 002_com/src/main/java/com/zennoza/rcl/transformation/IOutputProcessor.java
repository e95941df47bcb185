/*
 * Runs one request and reports its outcome as the returned event.
 */
package com.zennoza.rcl.transformation;

public interface IOutputProcessor {
	Event process(IRequest aRequest);
}
