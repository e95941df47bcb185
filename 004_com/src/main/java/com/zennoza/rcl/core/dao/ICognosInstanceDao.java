package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.cognos.config.CognosInstance;

import java.util.List;

/**
 * Lookups for configured Cognos instances. The two list queries return only instances that are
 * online.
 */
public interface ICognosInstanceDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "cognosInstanceDao";
	
	/**
	 * Selects a cognos instance based on its unique identifier.
	 * 
	 * @param anID a cognos instance unique identifier
	 * @return the cognos instance corresponding to the specified identifier
	 */
	public CognosInstance selectById(Long anID);
	
	/**
	 * Selects a cognos instance based its name.
	 * 
	 * @param aName a name assigned to a cognos instance
	 * @return the cognos instance corresponding to the specified name
	 */
	public CognosInstance selectByName(String aName);
	
	/**
	 * Selects all online cognos instances.
	 * 
	 * @return a collection of online cognos instances
	 */
	public List<CognosInstance> selectAllOnline();
	
	/**
	 * Selects online cognos instances which support authentication.
	 * 
	 * @return a collection of online cognos instances which support authentication
	 */
	public List<CognosInstance> selectOnlineInstancesWhichSupportAuthentication();
	
	/**
	 * Finds the instance registered for the given dispatcher string. A single result is expected
	 * per dispatcher.
	 */
	public CognosInstance selectByDispatcher(String aDispatcher);
}
