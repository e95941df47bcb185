/*
 * DAO contract that adds only a BEAN_NAME constant to IDao.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;

public interface IWizardReportFilterDao extends IDao {
	
	public final static String BEAN_NAME = "wizardReportFilterDao";
}
