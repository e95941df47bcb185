package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.CompositeReport;

/**
 * The public contract for accessing persistent composite reports.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface ICompositeReportDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "compositeReportDao";
	
	/**
	 * Selects a composite report based on its unique identifier.
	 * 
	 * @param an_id a composite report unique identifier
	 * @return the composite report corresponding to the specified identifier
	 */
	public CompositeReport selectById(Long an_id);
}
