package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;

/**
 * Folder lookups for rers. In the Hibernate implementation, getRootFolder is a fixed-id lookup,
 * and deleteByUserId matches folders whose name equals the user's logon rather than an owner
 * column.
 */
public interface IReportExecutionRequestFolderDao extends IDao {
	/**
	 * Bean name for easier injection purposes.
	 */
	public static final String BEAN_NAME = "reportExecutionRequestFolderDao";

	/**
	 * Returns the given {@link ReportExecutionRequestFolder} with the given id.
	 * @param anId ID for the requested {@link ReportExecutionRequestFolder}.
	 * @return requested {@link ReportExecutionRequestFolder}.
	 */
	public ReportExecutionRequestFolder selectById(Long anId);
	
	/**
	 * Returns the {@link ReportExecutionRequestFolder} instance associated with the given path.
	 * @param aPath Path of the folder.
	 * @return {@link ReportExecutionRequestFolder} instance for the given path.
	 */
	public ReportExecutionRequestFolder selectByPath(String aPath);
	
	
	/**
	 * Returns the root folder.
	 * @return Top most folder in the folder hierarchy.
	 */
	public ReportExecutionRequestFolder getRootFolder();
	
	/**
	 * Deletes all reportexecutionrequestfolders associated with this user id.
	 * 
	 * @param aUserId rclUser id.
	 */
	public void deleteByUserId(Long aUserId);

}
