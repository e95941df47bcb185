package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.ReportMetaData;

/**
 * Meta data is reachable by its own id or by the id of the report it belongs to.
 */
public interface IReportMetaDataDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "reportMetaDataDao";
	
	/** Selects report meta data based on its unique identifier. */
	public ReportMetaData selectById(Long anId);
	
	/** Selects report meta data based on its report identifier. */
	public ReportMetaData selectByParentReportId(Long aReportId);
}
