/*
 * String constants, each equal to its own name, for delivery settings: host name, user id,
 * password, directory path, sender address, port, SSL flag and script.
 */
package com.zennoza.rcl.delivery;

public class DeliveryConstants {
	
	public static interface Properties {
		public static final String hostName = "hostName";
		public static final String userId = "userId";
		public static final String password = "password";
		public static final String directoryPath = "directoryPath";
		public static final String emailFrom = "emailFrom";
		public static final String port = "port";
		public static final String ssl = "ssl";
		public static final String script = "script";
		
	}
	
}
