package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.DataSourceVersion;

/**
 * Versions are selectable by id or by name, so a name is expected to identify a single data source
 * version.
 */
public interface IDataSourceVersionDao extends IDao {
	
	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "dataSourceVersionDao";
	
	/**
	 * Selects a data source version based on its unique identifier.
	 * 
	 * @param an_id a data source version identifier
	 * @return returns a data source version corresponding to the specified ID
	 */
	public DataSourceVersion selectById(Long an_id);
	
	/**
	 * Selects a data source version based on its name.
	 * 
	 * @param a_name a data source version name
	 * @return returns a data source version corresponding to the specified name
	 */
	public DataSourceVersion selectByName(String a_name);
}
