package com.zennoza.rcl.service;

import com.zennoza.rcl.core.DataSourceVersion;
import com.zennoza.rcl.core.dao.IDataSourceVersionDao;

/**
 * The DataSourceVersionService manages table set-based versioning
 * 
 *
 */
public interface IDataSourceVersionService {
	/**
	 * This field has no modifiers but is still public static final, like every interface field.
	 */
	String BEAN_NAME = "dataSourceVersionService";

	/**
	 * @param tableSetName
	 */
	DataSourceVersion selectByName(String tableSetName);

	/**
	 * If there is no version for the tableSetName, one is created
	 * 
	 * @param tableSetName
	 * @return the current version for the table set name.
	 */
	String getCurrentVersion(String tableSetName);
	
	/**
	 * Returns nothing, so read the new value through getCurrentVersion.
	 */
	void incrementVersion(String tableSetName);
	
	public IDataSourceVersionDao getDataSourceVersionDao();

	public void setDataSourceVersionDao(IDataSourceVersionDao dataSourceVersionDao);
}
