package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.ContentFolder;

import java.util.List;

/**
 * The public contract for accessing persistent content folders.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IContentFolderDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "contentFolderDao";
	
	/**
	 * Selects a content folder based on its unique identifier.
	 * 
	 * @param an_id a content folder unique identifier
	 * @return the content folder corresponding to the specified identifier
	 */
	public ContentFolder selectById(Long an_id);
	
	/**
	 * Selects a content folder based on its unique path.
	 * 
	 * @param a_path a content folder unique path
	 * @return the content folder corresponding to the specified path
	 */
	public ContentFolder selectByPath(String a_path);
	
	/**
	 * Deletes content folder that corresponds to a document node with the specified owner identifier.
	 * 
	 * @param anOwnerId an owner document node identifier associated with the content folder
	 */
	public void deleteByOwnerId(Long anOwnerId);
	
	/**
	 * Selects a content folder based on its prototype and parent identifiers.
	 * 
	 * @param aParentId a parent identifier associated with a folder
	 * @param aPrototypeId a prototype identifier associated with a folder
	 * @return the content folder corresponding to the specified prototype and parent identifiers 
	 */
	public ContentFolder selectByPrototypeId(Long aParentId, String aPrototypeId);
	
	/**
	 * Selects a content folders based on their prototype identifier.
	 * 
	 * @param aParentId a prototype identifier associated with a folder
	 * @return a list of content folders corresponding to the specified prototype identifier
	 */
	public List selectByProtoTypeIdForAll(Long aParentId);
	
	/**
	 * Checks if a child name is available under a specified parent folder.
	 * 
	 * @param aParentId a parent folder identifier
	 * @param aName a proposed name for the child
	 * @return true if available, false if name is used.
	 */
	public boolean isNameAvailableForChildNode(Long aParentId, String aName);
	
	/**
	 * Checks if a child name is available under a specified parent folder.
	 * 
	 * @param aParentId a parent folder identifier
	 * @param aChildId a child identifier (if that child has this name already then it is available)
	 * @param aName a proposed name for the child
	 * @return true if available, false if name is used.
	 */
	public boolean isNameAvailableForChildNode(Long aParentId, Long aChildId, String aName);
}
