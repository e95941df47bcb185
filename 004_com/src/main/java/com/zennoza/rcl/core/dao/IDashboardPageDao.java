package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.DashboardPage;

/**
 * DAO for dashboard pages. Lookup by identifier is the only operation declared beyond the IDao
 * base.
 */
public interface IDashboardPageDao extends IDao {
	/** Spring bean name for this interface */
	
	public static final String BEAN_NAME = "dashboardPageDao";
	
	/**
	 * Selects a dashboard page based on its unique identifier.
	 * 
	 * @param an_id the dashboard page unique identifier
	 * @return the dashboard page corresponding to the specified identifier
	 */	
	public DashboardPage selectById(Long an_id);
	
}
