package com.zennoza.ftl.util;

/**
 * An object that can hand out a lightweight reference to itself.
 */
public interface ISupportsResolvableReference<H, T> {

	ResolvableReference<H, T> getReference();
}
