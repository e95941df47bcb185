package com.zennoza.ftl.startup.model;

import java.util.List;

/**
 * Thrown once all start-up services have run, listing the exception of each one that failed.
 */
public class MultipleSvcsFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	private List exceptionList;

	public MultipleSvcsFailedException(List anExceptionList) {
		super(anExceptionList.size() + " start-up service(s) failed");
		exceptionList = anExceptionList;
	}

	public List getExceptionList() {
		return exceptionList;
	}
}
