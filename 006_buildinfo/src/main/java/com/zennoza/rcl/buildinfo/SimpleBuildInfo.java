package com.zennoza.rcl.buildinfo;

import java.io.Serializable;

/**
 * A simple class designed to be only the static strings holding the version and build time information 
 * for use programmatically.
 *
 */
public class SimpleBuildInfo implements Serializable {

	/**
	 * These are fixed literals with no setters, so every instance reports the same name, version
	 * and date.
	 */
	private String buildVersion = "changeset [9460] from [https://scm.example/rcl2/branches/code.appfuse/rcl/release-2.15]";
	private String name = "rcl";
	private String date = "Mon May 23 15:50:08 CDT 2022";
	
	public String getBuildVersion() {
		return buildVersion;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDate() {
		return date;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(SimpleBuildInfo.class.getName() + ": [");
		sb.append(" name[" + name + "]");
		sb.append(" buildVersion[" + buildVersion + "]");
		sb.append(" date[" + date + "]");
		sb.append("]");
		return sb.toString();
	}	
}
