package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.List;

/**
 * The public contract for accessing persistent nodes in a content store.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IContentStoreNodeDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "contentStoreNodeDao";
	
	/**
	 * Selects a content store node instance based on its associated crn path.
	 * 
	 * @param aCrnPath the crn path associated with the content store node instance
	 * @return the content store node instance associated with the specified crn path
	 */
	public ContentStoreNode selectByCrnPath(ContentStorePath aCrnPath);
	
	/**
	 * Selects a content store node instance based on its associated crn path and
	 * parent folder identifier.
	 * 
	 * @param crnPath the crn path associated with the content store node instance
	 * @param parentFolderId the parent folder identifier of the content store node instance
	 * @return the content store node instance associated with the specified parameters
	 */
	public ContentStoreNode selectByCrnPathAndRclFolder(ContentStorePath crnPath, Long parentFolderId);
	
	/**
	 * Selects a content store node instance based on its persistence identifier.
	 * 
	 * @param anId the persistence identifier of the content store node instance
	 * @return the content store node instance associated with the specified id
	 */
	public ContentStoreNode selectById(Long anId);
	
	/**
	 * Selects a list of content store node instances based on their persistence identifiers.
	 * 
	 * @param anIdList the list of persistence identifiers of the content store node instances
	 * @return a list of content store node instances associated with the specified ids
	 */
	public List selectById(Long[] anIdList);

}
