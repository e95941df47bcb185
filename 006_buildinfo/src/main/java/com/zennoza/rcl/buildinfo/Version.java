package com.zennoza.rcl.buildinfo;

/** This class is simply for printing to standard out the version and build date of the RCL. 
 */
public class Version {

	/**
	 * Reads the fixed values in SimpleBuildInfo, not build-info.properties, so it works without
	 * that resource on the classpath.
	 */
	public static void main(String[] args) {
		SimpleBuildInfo buildInfo = new SimpleBuildInfo();
		StringBuffer sb = new StringBuffer();
		sb.append(buildInfo.getName() + " " + buildInfo.getBuildVersion());
		System.out.println();
		System.out.println("--------------------------------------------------------------------");
		System.out.println("| " + sb.toString());
		System.out.println("| Built On: " + buildInfo.getDate());
		System.out.println("--------------------------------------------------------------------");
		System.out.println();
	}
}
