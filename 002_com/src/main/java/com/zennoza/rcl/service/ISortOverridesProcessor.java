/*
 * Pre-execution processor type whose only addition is its registration key.
 */
package com.zennoza.rcl.service;

public interface ISortOverridesProcessor extends IRerPreExecutionProcessor
{
    public final static String BEAN_NAME = "sortOverridesProcessor";
}
