/*
 * Hibernate DAO for CustomPromptAssociation that saves or updates an association and loads it by
 * id. getDomainClass names the entity that the base-class id lookup uses.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.CustomPromptAssociation;
import com.zennoza.rcl.core.dao.ICustomPromptAssociationDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomPromptAssociationDao extends AbstractHibernateDao implements
		ICustomPromptAssociationDao {

	private static final Log log = LogFactory
			.getLog(CustomPromptAssociationDao.class);

	public CustomPromptAssociationDao() {
	}

	public void insertOrUpdate(CustomPromptAssociation aPromptAssociation) {
		super.saveOrUpdate(aPromptAssociation);
	}

	public CustomPromptAssociation selectById(Long anId) {
		// The base id lookup runs against the class from getDomainClass, and its result is cast to
		// CustomPromptAssociation.
		return (CustomPromptAssociation) super.selectObjectById(anId);
	}

	protected Class getDomainClass() {
		return CustomPromptAssociation.class;
	}

}
