package com.zennoza.ftl.startup.model;

import java.util.Map;

/**
 * What a StartupService is handed: the implicit parameters of the starting application.
 */
public class StartupServiceContext {

	private Map parameters;

	public StartupServiceContext(Map aParameters) {
		parameters = aParameters;
	}

	public Map getParameters() {
		return parameters;
	}
}
