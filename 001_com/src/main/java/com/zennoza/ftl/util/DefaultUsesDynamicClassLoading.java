package com.zennoza.ftl.util;

/**
 * Holds the class loader; until one is set, the thread's context class loader is used.
 */
public class DefaultUsesDynamicClassLoading implements UsesDynamicClassLoading {

	private ClassLoader classLoader;

	public void setClassLoaderForStartupServices(ClassLoader aClassLoader) {
		classLoader = aClassLoader;
	}

	public ClassLoader getClassLoaderForStartupServices() {
		return (classLoader != null) ? classLoader : Thread.currentThread().getContextClassLoader();
	}
}
