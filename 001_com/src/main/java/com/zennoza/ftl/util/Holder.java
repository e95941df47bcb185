package com.zennoza.ftl.util;

/**
 * Holds a value that an inner class sets for the code around it.
 */
public class Holder<T> {

	public T value;
}
