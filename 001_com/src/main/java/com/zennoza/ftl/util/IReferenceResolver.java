package com.zennoza.ftl.util;

/**
 * Looks up the object a handle stands for.
 */
public interface IReferenceResolver<H, T> {

	T resolve(H aHandle);
}
