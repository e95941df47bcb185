package com.zennoza.ftl.util;

/**
 * Something that loads classes by name through a class loader that can be set.
 */
public interface UsesDynamicClassLoading {

	void setClassLoaderForStartupServices(ClassLoader aClassLoader);

	ClassLoader getClassLoaderForStartupServices();
}
