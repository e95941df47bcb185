package com.zennoza.rcl.buildinfo;

import java.io.Serializable;

public class BuildInfoFactory implements Serializable {

	private static final String asBuildInfoFileName = "com/zennoza/rcl/buildinfo/build-info.properties";
	
	/** Creates a new BuildInfo from the build-info.properties resource that exists on the classpath of the runtime environment.
	 * 
	 * @return A new BuildInfo from the build-info.properties resource that exists on the classpath of the runtime environment.
	 */
	public static BuildInfo createBuildInfo() {
		// The path is resolved from the classpath root. A missing resource gives a null stream,
		// which fails when loaded. This stream is never closed here.
		return BuildInfo.fromPropStream(BuildInfoFactory.class.getClassLoader().getResourceAsStream(asBuildInfoFileName));
	}
}
