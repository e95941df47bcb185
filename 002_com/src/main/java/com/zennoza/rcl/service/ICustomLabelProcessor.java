package com.zennoza.rcl.service;

import java.util.Map;

/**
 * Adds querying customer name and id to labels on pre-execution
 *
 */
public interface ICustomLabelProcessor extends IRerPreExecutionProcessor {
	/**
	 * The only members added are the customer map and customer id accessors, plus
	 * getCustomerMapping.
	 */
	public static final String BEAN_NAME = "customLabelProcessor";

	/**
	 * Sets the customer map so we can add the CUSTOMER parameter to a report
	 */
	public void getCustomerMapping();

	public Map getCustomerMap();

	public void setCustomerMap(Map customerMap);

	public Long getCustomerId();

	public void setCustomerId(Long customerId);

}
