/*
 * Hibernate DAO for ContentFolder, built on the content-node queries of AbstractContentNodeDao. It
 * finds folders by id, path or prototype folder and deletes all content nodes of an owner. It also
 * checks whether a name is still free among a folder's children, optionally ignoring the node
 * being renamed.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.dao.IContentFolderDao;

import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class ContentFolderDao extends AbstractContentNodeDao implements IContentFolderDao {

	private static final Log log = LogFactory.getLog(ContentFolderDao.class);
	
	public ContentFolderDao() {

	}
	
	@Override
	protected Class getDomainClass() {
		return ContentFolder.class;
	}

	public ContentFolder selectById(Long anId) {
		Validate.notNull(anId);
		return (ContentFolder)super.selectObjectById(anId);
	}
	
	public ContentFolder selectByPath(String aPath){
		return (ContentFolder)super.selectContentNodeByPath(aPath,getDomainClass());
	}
	
	/**
	 * Resolves a folder from its path alone. A null folder or a null path yields null without
	 * querying.
	 */
	public ContentFolder find(ContentFolder aFolder){
		if(aFolder==null)
			return null;
		if(aFolder.getPath()!=null){
			return selectByPath(aFolder.getPath());
		}
		return null;
	}
	
	/**
	 * deleteContentNodes removes every AbstractContentNode with this owner, not only folders.
	 */
	public void deleteByOwnerId(Long anOwnerId){
		log.debug("removing all folders who\'s owner is ["+ anOwnerId + "]");
		deleteContentNodes(anOwnerId);
		return;
	}

	public ContentFolder selectByPrototypeId(Long aProtoFolderId, String aUserLogon) {
		// Finds the copy of a prototype folder that the given user logon created, matched through
		// auditSupport.createdBy.
		return (ContentFolder) super.selectSingleObjectByNamedParam (
				"from " + getDomainClass().getName() + " f where f.prototypeFolder.id = :aProtoFolderId and f.auditSupport.createdBy = :aUserLogon",
						new String[]{"aProtoFolderId", "aUserLogon"},
						new Object[]{ aProtoFolderId, aUserLogon } );
	}

	public List selectByProtoTypeIdForAll(Long aProtoFolderId) {
		return super.selectByNamedParam (
				"from " + getDomainClass().getName() + " f where f.prototypeFolder.id = :aProtoFolderId",
						new String[]{"aProtoFolderId"},
						new Object[]{ aProtoFolderId} );
	}

	@Override
	public boolean isNameAvailableForChildNode(final Long aParentFolderId, final String aCandidateName) {
		// Passing a null child id means any existing child with that name counts as a clash,
		// because a found id never equals null.
		return isNameAvailableForChildNode(aParentFolderId,null,aCandidateName);
	}

	@Override
	public boolean isNameAvailableForChildNode(final Long aParentFolderId, final Long aChildNodeId, final String aCandidateName) {

		Validate.notNull(aParentFolderId);
		Validate.notNull(aCandidateName);

		Query query = getHibernateSession().createQuery(
				"select node.id from com.zennoza.rcl.core.AbstractContentNode as node where node.parentFolder.id = :id and node.defaultName = :defaultName");

		query.setLong("id", aParentFolderId);
		query.setString("defaultName", aCandidateName);
		
		// One row suffices: the answer depends only on whether some node holds the name and, if
		// so, what its id is.
		query.setMaxResults(1);
		
		List<Long> ids = query.list();
		
		// The name is free when no child has it, or when the child found is aChildNodeId itself.
		// Example: parent 7 holds node 12 named 'Q1'; checking 'Q1' for node 12 gives true, and
		// for node 13 gives false.
		return (ids.size() == 0 || ids.get(0).equals(aChildNodeId) );
	}

}
