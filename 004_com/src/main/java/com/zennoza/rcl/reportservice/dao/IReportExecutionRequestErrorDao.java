package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;

import java.util.List;

/**
 * Errors recorded against a rer. In the Hibernate implementation, a null rer id yields an empty
 * list, and rows come back ordered by error number.
 */
public interface IReportExecutionRequestErrorDao extends IDao {
	/**
	 * Bean name for easier injection
	 */
	public static final String BEAN_NAME = "reportExecutionRequestErrorDao";
	
	/**
	 * Returns the {@link ReportExecutionRequestError} instance for the given id.
	 * 
	 * @param anId Id of the {@link ReportExecutionRequestError} instance to be returned.
	 * @return {@link ReportExecutionRequestError} instance for the given id.
	 */
	public ReportExecutionRequestError selectById(Long anId);
	
	/**
	 * Returns a list of {@link ReportExecutionRequestError} instances associated with the
	 * given rer id.
	 * 
	 * @param aRerId Rer id to be used during select.
	 * @return a list of {@link ReportExecutionRequestError} instances associated with the
     *         given rer id.
	 */
	public List selectByRerId(Long aRerId);
}
