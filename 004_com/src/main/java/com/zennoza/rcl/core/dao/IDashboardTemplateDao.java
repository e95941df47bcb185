package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.DashboardTemplate;
import com.zennoza.rcl.core.DashboardTemplateSummary;

import java.util.Collection;

public interface IDashboardTemplateDao extends IDao {
/** Spring bean name for this interface*/
	
	public static final String BEAN_NAME = "dashboardTemplateDao";
	
	/**
	 * Selects a dashboard template based on its unique identifier.
	 * 
	 * @param an_id a dashboard template unique identifier
	 * @return the dashboard template corresponding to the specified identifier
	 */
	public DashboardTemplate selectById(Long an_id);	
	/**
	 * Returns DashboardTemplateSummary objects for the user identified by an_id, rather than full
	 * DashboardTemplate entities.
	 */
	public Collection<DashboardTemplateSummary> selectSummariesForUser(Long an_id);
}
