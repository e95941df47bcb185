/*
 * Checked failure of one start-up service; StartupSvcManager also wraps other throwables in it.
 */
package com.zennoza.ftl.startup.model;

public class StartupSvcFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public StartupSvcFailedException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
