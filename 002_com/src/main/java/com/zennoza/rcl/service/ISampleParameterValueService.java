/*
 * Manages SampleParameterValue records keyed by Long id and also implements
 * ParameterInfo.ISampleValueProvider. installAsSampleValueProvider is a separate no-argument call
 * named for putting the service into that provider role.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.SampleParameterValue;
import com.zennoza.rcl.crn.ParameterInfo;

import java.util.List;

public interface ISampleParameterValueService extends ParameterInfo.ISampleValueProvider
{
	String BEAN_NAME = "sampleParameterValueService";

	SampleParameterValue getSampleParameterValue( Long pId );

	void addSampleParameterValue( SampleParameterValue pSampleParameterValue );

	void saveSampleParameterValue( SampleParameterValue pSampleParameterValue );

	List getAllSampleParameterValues();

    void deleteSampleParameterValue( Long sampleValueId );

	void installAsSampleValueProvider();
}
