/*
 * Pre-execution processor type whose only addition is its registration key.
 */
package com.zennoza.rcl.service;

public interface IRuntimeFilterProcessor extends IRerPreExecutionProcessor
{
	public final static String BEAN_NAME = "runtimeFilterProcessor";
}
