/*
 * Shared Hibernate queries for content nodes, extended by the folder, report and store-node DAOs.
 * Lookups by path or id target AbstractContentNode or an entity class the caller passes.
 * findContentNodes builds an HQL path filter through buildRestrictions and binds one path
 * parameter into whichever branch is chosen. deleteContentNodes gives subclasses a bulk delete of
 * every node that belongs to one owner.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.dao.IContentNodeDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

abstract class AbstractContentNodeDao extends AbstractHibernateDao implements IContentNodeDao {

	public static final Log log = LogFactory.getLog(AbstractContentNodeDao.class);

	public AbstractContentNodeDao() {

	}

	public IContentNode selectContentNodeByPath(String aPath) {
		return selectContentNodeByPath(aPath,IContentNode.class);
	}

	/**
	 * The HQL is built from aClass.getName(), so aClass must be a mapped entity class. The single
	 * result is cast to IContentNode.
	 */
	public IContentNode selectContentNodeByPath(String aPath, Class aClass) {
		return (IContentNode) super.selectSingleObjectByNamedParam(
				"from " + aClass.getName() + " cn where cn.path = :aPath",
				"aPath", aPath);
	}

	public IContentNode selectContentNodeById(Long anId) {
		return (IContentNode)super.selectObjectById(anId, AbstractContentNode.class);
	}

	public List selectExecutableContentNodesById(final Long[] aIds) {
		return super.selectByNamedParam(
				"from " + AbstractExecutableContentNode.class.getName() + " cn where cn.id in (:aIds)",
				"aIds", aIds);
	}

	public List selectContentNodesById(final Long[] aIds) {
		return super.selectByNamedParam(
				"from " + AbstractContentNode.class.getName() + " cn where cn.id in (:aIds)",
				"aIds", aIds);
	}

	/**
	 * Refers to the entity by its short name rather than the full class name that the other
	 * queries concatenate.
	 */
	public List<String> selectContentNodeNames(final Long[] aIds) {
		return super.selectByNamedParam(
				"select cn.defaultName from AbstractContentNode cn where cn.id in (:aIds)",
				"aIds", aIds);
	}

	
	/**
	 * Bulk HQL delete that runs in the database without loading the nodes, so Hibernate cascades
	 * and entity callbacks are not applied. The returned row count is only logged.
	 */
	protected void deleteContentNodes(Long anOwnerId){
		int count = getHibernateSession().createQuery(" delete from AbstractContentNode f where f.owner.id = :ownerId")
							.setParameter("ownerId", anOwnerId)
							.executeUpdate();
		log.debug("deleted " + count +" nodes with owner id " + anOwnerId );
	}
	
	/**
	 * aPath and aStart must be non-null, since aPath is read by buildRestrictions and aStart is
	 * unboxed for setFirstResult. A null aLimit returns every match. A null or empty aExcluded
	 * adds no exclusion.
	 */
	public List<IContentNode> findContentNodes(String aPath, boolean aStrict, Integer aLimit, Integer aStart, final List<Long> aExcluded) {
		
		String restriction = buildRestrictions(aPath, aStrict);
		
		String exclusion = aExcluded != null && aExcluded.size()>0 ? " and n.id not in (:excluded) " : "";
		
		String queryString = "from  " + AbstractContentNode.class.getName() + " n where n.path "+restriction+ exclusion + " order by n.path asc";
		
		Query q = getHibernateSession().createQuery(queryString);

		// Every * is stripped before binding. For example, '*Sales' binds 'Sales', so the like '%'
		// || :path branch matches any path ending in Sales.
		q.setString("path", aPath.replace("*","") );
		

		if( aExcluded != null && aExcluded.size()>0 ){
			q.setParameterList("excluded", aExcluded );
		}

		if( aLimit != null ){
			q.setMaxResults(aLimit);
		}

		q.setFirstResult(aStart);
		
		return q.list();
	}

	/**
	 * Chooses the operator that follows n.path. A leading * gives a suffix match, which also wins
	 * when both ends have *. A trailing * gives a prefix match. No * with aStrict false gives a
	 * prefix match limited to the folder at that path plus its direct children. Otherwise the path
	 * must be equal.
	 */
	private String buildRestrictions(String aPath, boolean aStrict) {
		String restriction = "";
		if( aPath.startsWith("*") )
			restriction = "like '%' || :path";
		else if( aPath.endsWith("*") )
			restriction = "like :path || '%'";
		else if( aStrict == false ){
			// Example: '/a/b' non-strict matches the node at '/a/b' and nodes whose parent folder
			// has path '/a/b', provided their path also starts with '/a/b'.
			restriction = "like :path || '%'";
			restriction +=  " and (n.parentFolder = (from " + ContentFolder.class.getName() + " f where f.path = :path) or n.path = :path) "; // TODO : revoir la requete !
		}
		else 
			restriction +=  " = :path";
		return restriction;
	}

}
