/*
 * Stand-in for com.clarkware.JWhich, a small outside utility that no package registry serves;
 * written here from its one caller (001 DebugClassLoaderAction). It holds only the member that
 * caller uses.
 */
package com.clarkware;

import java.io.PrintStream;
import java.net.URL;

public class JWhich {

	/**
	 * Prints where the class named aClassName (e.g. java.util.List) is loaded from, as a
	 * resource of the class loader that loaded JWhich, or that it was not found.
	 */
	public static void which(String aClassName, PrintStream anOut) {
		String resource = "/" + aClassName.trim().replace('.', '/') + ".class";
		URL url = JWhich.class.getResource(resource);
		if (url == null) {
			anOut.println("Class '" + aClassName + "' not found.");
		} else {
			anOut.println("Class '" + aClassName + "' found in '" + url + "'");
		}
		anOut.flush();
	}
}
