package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.ReportQueryMetaData;

/**
 * Lookup by identifier is the only operation declared beyond the IDao base.
 */
public interface IReportQueryMetaDataDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "reportQueryMetaDataDao";
	
	/** Selects report query meta data based on its unique identifier. */
	public ReportQueryMetaData selectById(Long anId);
}
