/*
 * Declares data access for custom prompt associations: lookup by id and one call that inserts or
 * updates.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.CustomPromptAssociation;

public interface ICustomPromptAssociationDao extends IDao {

	public static final String BEAN_NAME = "customPromptAssociationDao";
	
	public CustomPromptAssociation selectById(Long anId);
	
	public void insertOrUpdate(CustomPromptAssociation anAssociation);
}
