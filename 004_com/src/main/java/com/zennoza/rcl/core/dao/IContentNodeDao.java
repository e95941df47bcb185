package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.IContentNode;

import java.util.List;

/**
 * The public contract for accessing persistent content nodes.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IContentNodeDao extends IDao {

	/**
	 * Selects a content node based on its unique path in the content tree.
	 * 
	 * @param a_path a content node unique path
	 * @return the content node corresponding to the specified path
	 */
	public abstract IContentNode selectContentNodeByPath(String a_path);

	/**
	 * Selects a content node based on its unique identifier.
	 * 
	 * @param id a content node unique identifier
	 * @return the content node corresponding to the specified identifier
	 */
	public abstract IContentNode selectContentNodeById(Long id);

	/**
	 * Selects a list of executable content nodes based on their identifiers.
	 * 
	 * @param anIdArray a list of content node identifiers
	 * @return a list of executable content nodes corresponding to the specified identifiers
	 */
	public abstract List selectExecutableContentNodesById(Long[] anIdArray);

	/**
	 * Selects a list of content nodes based on their identifiers.
	 * 
	 * @param anIdList a list of content node identifiers
	 * @return a list of content nodes corresponding to the specified identifiers
	 */
	public abstract List selectContentNodesById(Long[] anIdList);
	
	/**
     * Selects the names of the content nodes with the specified identifiers.
     * @param anIdList The reportsIdlist
     * @return the tree record name of matched ids
     */
    public List<String> selectContentNodeNames(Long[] anIdList);
    
	/**
	 * Name search with paging. aStart and aLimit are Integer rather than int, so null can be
	 * passed; the implementation decides what null means. mustBeConnectedTo takes a list of node
	 * ids used to filter the matches. Subtype DAOs add typed selectById methods on top of these
	 * generic content node lookups.
	 */
	public List<IContentNode> findContentNodes(String aName, boolean aLogicalOr, Integer aStart, Integer aLimit, List<Long> mustBeConnectedTo);
}
