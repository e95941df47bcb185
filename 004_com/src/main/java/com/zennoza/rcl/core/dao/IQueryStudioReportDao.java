package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.List;

/**
 * The public contract for accessing persistent query studio reports.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IQueryStudioReportDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "queryStudioReportDao";
	
	/**
	 * Selects a query studio report instance based on its associated crn path.
	 * 
	 * @param crnPath the crn path associated with the query studio report instance
	 * @return the query studio report instance associated with the specified crn path
	 */
	public QueryStudioReport selectByCrnPath(ContentStorePath crnPath);
	
	/**
	 * Selects a query studio report instance based on its associated crn path and
	 * parent folder identifier.
	 * 
	 * @param crnPath the crn path associated with the query studio report instance
	 * @param parentFolderId the parent folder identifier of the query studio report instance
	 * @return the query studio report instance associated with the specified parameters
	 */
	public QueryStudioReport selectByCrnPathAndRclFolder(ContentStorePath crnPath, Long parentFolderId);
	
	/**
	 * Selects a query studio report instance based on its persistence identifier.
	 * 
	 * @param anId the persistence identifier of the query studio report instance
	 * @return the query studio report instance associated with the specified id
	 */
	public QueryStudioReport selectById(Long anId);
	
	/**
	 * Selects a list of query studio report instances based on their persistence identifiers.
	 * 
	 * @param anIdList the list of persistence identifiers of the query studio report instances
	 * @return a list of query studio report instances associated with the specified ids
	 */
	public List selectById(Long[] anIdList);
}
