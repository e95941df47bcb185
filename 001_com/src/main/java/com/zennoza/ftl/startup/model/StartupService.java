package com.zennoza.ftl.startup.model;

/**
 * A service the StartupSvcManager creates (public no-argument constructor) and initializes once
 * when the application starts.
 */
public interface StartupService {

	void initialize(StartupServiceContext aContext) throws StartupSvcFailedException;
}
