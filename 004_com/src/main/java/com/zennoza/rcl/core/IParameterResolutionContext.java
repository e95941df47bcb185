/*
 * Gives fuzzy-value resolution its reference time and the current user id.
 */
package com.zennoza.rcl.core;

import java.util.Date;

public interface IParameterResolutionContext {
	public Date getResolutionTime();
	public Long getCurrentUserId();
}
