/*
 * Pre-execution processor type whose only addition is its registration key.
 */
package com.zennoza.rcl.service;

public interface IRuntimeContentAdjustmentsProcessor extends IRerPreExecutionProcessor
{
	String BEAN_NAME = "runtimeContentAdjustmentsProcessor";
}
