package com.zennoza.ftl.util;

import java.io.Serializable;

/**
 * The outcome of one connection check.
 */
public class TestResultIndicator implements Serializable {

	private static final long serialVersionUID = 1L;
}
