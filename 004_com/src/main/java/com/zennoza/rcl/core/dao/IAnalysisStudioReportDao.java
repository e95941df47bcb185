package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.AnalysisStudioReport;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.List;

/**
 * The public contract for accessing persistent analysis studio reports.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IAnalysisStudioReportDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "AnalysisStudioReportDao";
	
	/**
	 * Selects an analysis studio report instance based on its associated crn path.
	 * 
	 * @param crnPath the crn path associated with the analysis studio report instance
	 * @return the analysis studio report instance associated with the specified crn path
	 */
	public AnalysisStudioReport selectByCrnPath(ContentStorePath crnPath);
	
	/**
	 * Selects an analysis studio report instance based on its associated crn path and
	 * parent folder identifier.
	 * 
	 * @param crnPath the crn path associated with the analysis studio report instance
	 * @param parentFolderId the parent folder identifier of the analysis studio report instance
	 * @return the analysis studio report instance associated with the specified parameters
	 */
	public AnalysisStudioReport selectByCrnPathAndRclFolder(ContentStorePath crnPath, Long parentFolderId);
	
	/**
	 * Selects an analysis studio report instance based on its persistence identifier.
	 * 
	 * @param anId the persistence identifier of the analysis studio report instance
	 * @return the analysis studio report instance associated with the specified id
	 */
	public AnalysisStudioReport selectById(Long anId);
	
	/**
	 * Selects a list of analysis studio report instances based on their persistence identifiers.
	 * 
	 * @param anIdList the list of persistence identifiers of the analysis studio report instances
	 * @return a list of analysis studio report instances associated with the specified ids
	 */
	public List selectById(Long[] anIdList);

}
