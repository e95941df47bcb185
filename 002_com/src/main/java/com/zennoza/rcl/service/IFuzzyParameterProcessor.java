package com.zennoza.rcl.service;

/**
 * Set pre-execution inputs for fuzzy parameters
 *
 */
public interface IFuzzyParameterProcessor extends IRerPreExecutionProcessor {
	/**
	 * Only this constant is declared beyond the IRerPreExecutionProcessor members.
	 */
	public static final String BEAN_NAME = "fuzzyParameterProcessor";

}
