/*
 * Holds two values in public final fields, set once by the constructor; toString prints them as
 * (first, second).
 */
package com.zennoza.ftl.util;

import java.io.Serializable;

/**
 * Two values that belong together.
 */
public class Pair<A, B> implements Serializable {

	private static final long serialVersionUID = 1L;

	public final A first;
	public final B second;

	public Pair(A aFirst, B aSecond) {
		first = aFirst;
		second = aSecond;
	}

	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
