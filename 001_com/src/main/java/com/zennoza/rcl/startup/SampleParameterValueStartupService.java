/*
 * Looks up the sample parameter value service bean in the RCL application context and has it
 * install itself as the sample value provider.
 */
package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.service.ISampleParameterValueService;

public class SampleParameterValueStartupService implements StartupService {
	/**
	 * The bean is found by name and cast, so it must implement ISampleParameterValueService or
	 * this step fails.
	 */
	public void initialize (StartupServiceContext aContext) throws StartupSvcFailedException {
		// retrieve sample parameter value service
		ISampleParameterValueService sampleParameterValueService = 
			(ISampleParameterValueService) (AbstractRclAppContext.getAppContext().getBean(
				"sampleParameterValueService"));
		
		// initialize
		sampleParameterValueService.installAsSampleValueProvider();
	}
}
