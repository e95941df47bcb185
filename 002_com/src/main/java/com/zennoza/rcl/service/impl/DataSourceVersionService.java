/*
 * Reads and increments named version counters stored through IDataSourceVersionDao. Each method
 * looks the record up by name on every call. Incrementing changes the record in memory and writes
 * it back with saveOrUpdate, while reading turns the counter into a string.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.DataSourceVersion;
import com.zennoza.rcl.core.dao.IDataSourceVersionDao;
import com.zennoza.rcl.service.IDataSourceVersionService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceVersionService implements IDataSourceVersionService {

	public static final Log log = LogFactory.getLog(DataSourceVersionService.class);

	IDataSourceVersionDao dataSourceVersionDao;
	
	protected Class getDomainClass() {
		return DataSourceVersion.class;
	}

	public DataSourceVersion selectByName(String aName) {
		return dataSourceVersionDao.selectByName(aName);
	}

	/**
	 * An unknown name is ignored: no record is created and no error is raised.
	 */
	public void incrementVersion(String aName) {
		
		DataSourceVersion dataSourceVersion = dataSourceVersionDao.selectByName(aName);
		if (dataSourceVersion != null) {
			dataSourceVersion.incrementVersion();
			dataSourceVersionDao.saveOrUpdate(dataSourceVersion);
		}
		
	}
	
	/**
	 * Returns null for an unknown name; otherwise it returns the counter as text, so version 3
	 * gives "3".
	 */
	public String getCurrentVersion(String aName) {
		
		DataSourceVersion dataSourceVersion = dataSourceVersionDao.selectByName(aName);
		if (dataSourceVersion != null) {
			return ""+dataSourceVersion.getDataSourceVersion();
		}
		return null;
		
	}
	
	
	public IDataSourceVersionDao getDataSourceVersionDao() {
		return dataSourceVersionDao;
	}

	public void setDataSourceVersionDao(IDataSourceVersionDao aDataSourceVersionDao) {
		dataSourceVersionDao = aDataSourceVersionDao;
	}

}
