package com.zalvaza.adf.core.dao;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Lets callers add restrictions that both the row count and the page query apply.
 */
public interface ICriteriaCallback<T>
{
	// aCriteria is detached for direct T level restrictions
	void addToCriteria(DetachedCriteria aCriteria);
}
