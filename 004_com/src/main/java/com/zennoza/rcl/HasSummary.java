package com.zennoza.rcl;

/**
 * Implemented by classes that can provide a summary of themselves.
 */
public interface HasSummary<E> {
    /**
     * @return the summary of the implementing class.
     */
	E getSummary();
}
