package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.ReportGroup;

import java.util.List;

/**
 * Report groups are content nodes. They are found by id, name, path, containing folder or member
 * report.
 */
public interface IReportGroupDao extends IContentNodeDao {
	
	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "reportGroupDao";
	
	/**
	 * Selects a report group based on its unique identifier.
	 * 
	 * @param anID a report group unique identifier
	 * @return the report group corresponding to the specified identifier
	 */
	public ReportGroup selectById(Long anID);
	
	/**
	 * Selects a report group based on its name.
	 * 
	 * @param aName report group name
	 * @return the report group corresponding to the specified name
	 */
	public ReportGroup selectByName(String aName);
	
	/**
	 * Redeclared with a raw List, so callers cast elements to ReportGroup as with the other list
	 * queries here.
	 */
	@Override
	public List selectAll();
	
	/**
	 * Selects all report group that contain the specified report
	 * @param aReportId the report
	 * @return list of {@link ReportGroup}
	 */
	public List selectByReportId(Long aReportId);
	
	/**
	 * Selects all report groups in the specified folder
	 * @param aFolderId folder containing groups
	 * @return list of {@link ReportGroup}
	 */
	public List selectByFolderId(Long aFolderId);
	
	/**
	 * Selects a report group by path
	 * 
	 * @param aPath the path to the report group
	 * @return the selected report group
	 */
	public ReportGroup selectByPath(String aPath);
}
