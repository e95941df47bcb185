/*
 * Hibernate DAO for ContentStoreNode on top of AbstractContentNodeDao. It loads nodes by id, by an
 * array of ids, or by content store path, either alone or within one parent folder.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.dao.IContentStoreNodeDao;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ContentStoreNodeDao extends AbstractContentNodeDao implements IContentStoreNodeDao{

	private static final Log log = LogFactory.getLog(ContentStoreNodeDao.class);
	
	public ContentStoreNodeDao() {
	}

	@Override
	protected Class getDomainClass(){
		return ContentStoreNode.class;
	}

	public ContentStoreNode selectById(Long anId) {
		return (ContentStoreNode)super.selectObjectById(anId);
	}

	public List selectById(Long[] aIds) {
		return super.selectByNamedParam(						
						"from " + getDomainClass().getName() + " r where r.id in (:aIds)",
						new String[]{ "aIds" }, 
						new Object[]   { aIds} );
	}

	public ContentStoreNode selectByCrnPath(ContentStorePath aPath){
		// Binds the path's string value from getValue(), so aPath must not be null;
		// selectByCrnPathAndRclFolder binds the ContentStorePath object instead.
		List results = super.selectByNamedParam(
				"from " + getDomainClass().getName() + " r where r.contentStorePath = :path",
				new String[]{ "path" }, 
				new Object[]   { aPath.getValue() } );
		// Returns the first match, or null when there is none.
		return (results.size() > 0) ? (ContentStoreNode)results.get(0) : null;
	}

	/**
	 * aContentFolder is an id, compared with the id of the parentFolder association.
	 */
	public ContentStoreNode selectByCrnPathAndRclFolder(ContentStorePath aPath, Long aContentFolder){
		// Single-result lookup that requires both the store path and the parent folder id to
		// match.
		return (ContentStoreNode)super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " r where r.contentStorePath = :path and r.parentFolder.id = :contentFolder",
				new String[]{ "path", "contentFolder" }, 
				new Object[]   { aPath, aContentFolder } );
	}


}
