package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.Dashboard;
import com.zennoza.rcl.core.DashboardSummary;

import java.util.Collection;

public interface IDashboardDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "dashboardDao";
	
	/**
	 * Selects a dashboard based on its unique identifier.
	 * 
	 * @param an_id the dashboard unique identifier
	 * @return the dashboard corresponding to the specified identifier
	 */
	public Dashboard selectById(Long an_id);
	/**
	 * Owner lookup and delete take the owning node id. selectSummariesForUser takes a user id
	 * under the same parameter name.
	 */
	public Dashboard selectByOwnerId(Long an_id);
	public void deleteByOwnerId(Long an_id);
	public Collection<DashboardSummary> selectSummariesForUser(Long an_id);
}
