/*
 * Hibernate DAO for CognosInstance. It saves or updates instances and finds one by id, name or
 * dispatcher endpoint. It also lists instances flagged online, optionally only those that support
 * authentication.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.cognos.config.CognosInstance;
import com.zennoza.rcl.core.dao.ICognosInstanceDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CognosInstanceDao extends AbstractHibernateDao implements ICognosInstanceDao {

	private static final Log log = LogFactory.getLog(CognosInstanceDao.class);
	
	public CognosInstanceDao(){
		
	}
	
	public void insertOrUpdate(CognosInstance aCognosInstance) {
		super.saveOrUpdate(aCognosInstance);
	}
	
	public CognosInstance selectById(Long anId) {
		return (CognosInstance)super.selectObjectById(anId);
	}

	public CognosInstance selectByName(String aName) {
		return (CognosInstance)super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " ci where ci.name = :aName", 
				"aName", aName);
	}


	public List selectAllOnline() {
		// An instance counts as online only when onlineStatus equals 1; any other value is
		// excluded.
		return super.select(
				"from " + getDomainClass().getName() + " ci where ci.onlineStatus = 1");
	}

	public List selectOnlineInstancesWhichSupportAuthentication() {
		// Applies the same onlineStatus = 1 filter and additionally requires
		// supportsAuthentication to be true.
		return super.select(
				"from " + getDomainClass().getName() + " ci where ci.onlineStatus = 1 and ci.supportsAuthentication = true");
	}

	public CognosInstance selectByDispatcher(String aDispatcherEndPoint) {
		// Joins the dispatchers collection and matches the dispatcher whose endpoint equals the
		// given string.
		return (CognosInstance)super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " ci " 
				+ " join ci.dispatchers as d where d.endpoint = :aEndPoint", 
				"aEndPoint", aDispatcherEndPoint);
	}

	@Override
	protected Class getDomainClass() {
		return CognosInstance.class;
	}


}
