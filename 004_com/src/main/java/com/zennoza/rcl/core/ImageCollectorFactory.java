package com.zennoza.rcl.core;

import com.zalvaza.io.ImageMatchCollector;

/**
 * Creates image collectors.
 */
public abstract class ImageCollectorFactory {

	/**
	 * @return a new image collector for REST based reports
	 */
	public abstract ImageMatchCollector createRestImageCollector();

}
