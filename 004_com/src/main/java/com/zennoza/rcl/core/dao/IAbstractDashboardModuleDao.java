package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.IDashboardModule;

/**
 * Lookup contract for dashboard modules. Implementations are fetched from Spring by BEAN_NAME.
 */
public interface IAbstractDashboardModuleDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "dashboardModuleDao";
	
	/**
	 * Selects a dashboard module based on its unique identifier.
	 * 
	 * @param anId a dashboard module unique identifier
	 * @return the dashboard module corresponding to the specified identifier
	 */
	public IDashboardModule selectById(Long anId);
}
