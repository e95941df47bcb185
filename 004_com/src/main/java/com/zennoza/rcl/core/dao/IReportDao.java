package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.ReuseAlgorithmDeclaration;

import java.util.List;

/**
 * The public contract for accessing persistent reports.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IReportDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "reportDao";
	
	/**
	 * Selects the report instances associated with a crn path.
	 * 
	 * @param aCrnPath the crn path associated with the report instances
	 * @return the report instances associated with the specified crn path
	 */
	public List selectByCrnPath(ContentStorePath aCrnPath);
	
	/**
	 * Selects the report instances associated with a crn path and
	 * parent folder identifier.
	 * 
	 * @param aCrnPath the crn path associated with the report instances
	 * @param parentFolderId the parent folder identifier of the report instances
	 * @return the report instances associated with the specified parameters
	 */
	public List selectByCrnPathAndRclFolder(ContentStorePath aCrnPath, Long parentFolderId);
	
	/**
	 * Selects a report instance based on its persistence identifier.
	 * 
	 * @param anId the persistence identifier of a report instance
	 * @return the report instance associated with the specified id
	 */
	public Report selectById(Long anId);
	
	/**
	 * Selects a list of report instances based on their persistence identifiers.
	 * 
	 * @param anIdList the list of persistence identifiers of the report instances
	 * @return a list of report instances associated with the specified ids
	 */
	public List selectById(Long[] anIdList);
	
	/**
	 * Selects a list of report instances that have any of the given prompts associated.
	 * 
	 * @param customPromptIds a list of {@link com.zennoza.rcl.core.CustomPrompt} ids
	 * 
	 * @return a list of report instances associated with custom prompts matching specified ids
	 */
	public List selectByCustomPromptIds(Long[] customPromptIds);

	/**
	 * Selects a report instance based on its RCL-side path.
	 * 
	 * @param a_path RCL-side unique path of the report instance
	 * @return the report instance associated with the specified path
	 */
	public Report selectByPath(String a_path);
	
	
	
	/**
	 * Selects all report instances in that are located under the parent folder with the specified content-store-path
	 * located at aPath-perspective, with their parents.
	 * 
	 * @param aPath a parent folder's unique path
	 * @return the collection of report instances residing in the parent folder with the specified path.
	 */
	public List selectAllReportsUnderPath(String aPath);
	
	/**
	 * Selects all report ids in that are located under the parent folder with the specified content-store-path
	 * located at aPath-perspective.
	 * 
	 * @param aPath a parent folder's unique path
	 * @return a collection of all the ids of report instances residing in the parent folder with the specified path.
	 */
	public List selectAllReportIdsUnderPath(String aPath);

	/**
	 * Selects all report ids in that are located under the parent content folder's <b>PARENT</b> with the specified content-store-path
	 * located at aPath-perspective.
	 * 
	 * @param aPath a parent folder's unique path
	 * @return a collection of all the ids of report instances residing in the parent folder with the specified path.
	 */
	public List selectAllReportIdsFromParentFolderPath(String aPath);
	
	/**
	 * Selects reports based on their mnemonic (user-friendly abbreviated name)
	 * @param aMnemonic ~person friendly name
	 * @return a list of reports with the specified mnemonic
	 */
	public List selectByMnemonic(String aMnemonic);
	
	/**
	 * @param aReportId report identifier
	 * @return reuse algorithm declaration corresponding to the specified report identifier
	 */
	public ReuseAlgorithmDeclaration getReuseAlgorithmDeclaration(Long aReportId);

	/**
	 * Lookups by crn path return a List, so more than one report can map to the same content store
	 * path. This differs from the single-object content store node DAO. selectById is overloaded:
	 * a single Long returns one Report, and a Long array returns a List.
	 * selectAllReportIdsFromParentFolderPath starts from the parent of the folder at aPath, one
	 * level above selectAllReportIdsUnderPath. find takes a Report instance rather than an
	 * identifier.
	 */
	public Report find(Report report);

}
