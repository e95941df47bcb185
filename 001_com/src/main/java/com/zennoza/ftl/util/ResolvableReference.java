package com.zennoza.ftl.util;

import java.io.Serializable;

/**
 * A handle to an object, which the resolver loads on first use when the object was not given.
 * The resolver is not serialized: a copy made by serialization keeps the handle and any object
 * already loaded.
 */
public class ResolvableReference<H, T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private H handle;
	private T resolvedObject;
	private transient IReferenceResolver<H, T> resolver;

	public ResolvableReference(H aHandle, IReferenceResolver<H, T> aResolver) {
		this(aHandle, null, aResolver);
	}

	public ResolvableReference(H aHandle, T anObject, IReferenceResolver<H, T> aResolver) {
		handle = aHandle;
		resolvedObject = anObject;
		resolver = aResolver;
	}

	public H getHandle() {
		return handle;
	}

	public synchronized T getResolvedObject() {
		if (resolvedObject == null) {
			if (resolver == null) {
				throw new IllegalStateException("no resolver for reference [" + handle + "]");
			}
			resolvedObject = resolver.resolve(handle);
		}
		return resolvedObject;
	}

	public boolean equals(Object anObject) {
		if (anObject == null || anObject.getClass() != getClass()) {
			return false;
		}
		H otherHandle = ((ResolvableReference<H, T>) anObject).handle;
		return (handle == null) ? otherHandle == null : handle.equals(otherHandle);
	}

	public int hashCode() {
		return (handle == null) ? 0 : handle.hashCode();
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + handle + "]";
	}
}
