package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.ReportDataItemMetaData;

/**
 * Lookup by the item's own identifier is the only operation declared beyond the IDao base.
 */
public interface IReportDataItemMetaDataDao extends IDao {
	
	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "reportDataItemMetaDataDao";
	
	/**
	 * Selects a report data item meta data based on its unique identifier.
	 * 
	 * @param an_id a report data item meta data unique identifier
	 * @return the report data item meta data corresponding to the specified identifier
	 */
	public ReportDataItemMetaData selectById(Long an_id);
}
