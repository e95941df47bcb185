/*
 * Hibernate DAO for CognosConfiguration. It loads a configuration by id, by name, or by the id of
 * one of its cognosInstances. getDomainClass supplies the entity class used by the base lookup and
 * by the concatenated queries.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.cognos.config.CognosConfiguration;
import com.zennoza.rcl.core.dao.ICognosConfigurationDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CognosConfigurationDao extends AbstractHibernateDao implements ICognosConfigurationDao {

	private static final Log log = LogFactory.getLog(CognosConfigurationDao.class);
	
	public CognosConfigurationDao(){
		
	}

	
	public CognosConfiguration selectById(Long anId) {
		return (CognosConfiguration)super.selectObjectById(anId);
	}
	
	public CognosConfiguration selectByCognosInstanceId(Long aCognosInstanceId) {

		// Inner-joins the cognosInstances collection and selects cc explicitly, so the
		// configuration is returned rather than the joined row.
		return (CognosConfiguration)super.selectSingleObjectByNamedParam(
				"select cc from " + getDomainClass().getName() + " cc "
				+" join cc.cognosInstances as ci "
				+ "where ci.id = :aCognosInstanceId", 
				"aCognosInstanceId", aCognosInstanceId);
	}

	public CognosConfiguration selectByName(String aName) {
		return (CognosConfiguration)super.selectSingleObjectByNamedParam(
				"from " + getDomainClass().getName() + " cc where cc.name = :aName", 
				"aName", aName);
	}


	@Override
	protected Class getDomainClass() {
		return CognosConfiguration.class;
	}

	

}
