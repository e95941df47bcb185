/*
 * Loads BuildInfo from build-info.properties on the class path through this class's loader; if the
 * resource is absent, the null stream makes loading fail.
 */
package com.zennoza.rcl.toolkit.buildinfo;

import java.io.InputStream;
import java.io.Serializable;

public class BuildInfoFactory implements Serializable
{
	private static final String asBuildInfoFileName = "com/zennoza/rcl/toolkit/buildinfo/build-info.properties";

	public static BuildInfo createBuildInfo()
	{
		InputStream is = BuildInfoFactory.class.getClassLoader().getResourceAsStream(asBuildInfoFileName);

		return BuildInfo.fromPropStream(is);
	}
}
