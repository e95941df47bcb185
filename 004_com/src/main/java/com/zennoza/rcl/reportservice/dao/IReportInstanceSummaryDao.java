package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;

import java.util.List;

/**
 * Keys differ per method. selectByUserLogon and getNumberOfUnviewedInstances take a logon string,
 * even though one parameter is named anUserId. deleteByOwnerId takes a numeric owner id.
 * resyncValuesByRerId returns affected rows, not the number of ids given.
 */
public interface IReportInstanceSummaryDao extends IDao {
	
	/**
	 * Bean name for easier injection purposes.
	 */
	public static final String BEAN_NAME = "reportInstanceSummaryDao";
	
	/**
	 * Returns the {@link ReportInstanceSummary} instance for the given rer id.
	 * 
	 * @param aRerId rer id  for search
	 * @return {@link ReportInstanceSummary} instance for the given rer id
	 */
	public ReportInstanceSummary selectByRerId(Long aRerId);
	
	
	/**
	 * Selects the {@link ReportInstanceSummary}s from the database for the given
	 * user logon.
	 * @param anUserId rclUser logon
	 * @return the {@link ReportInstanceSummary}s from the database for the given user logon
	 */
	public List selectByUserLogon(String anUserId);
	
	/**
	 * Resynchronizes the summary values for the given rer ids.
	 * 
	 * @param anRerId rer ids whose summaries are resynchronized.
	 * @return the number of affected rows
	 */
	public int resyncValuesByRerId(Long[] anRerId);
	
	/**
	 * Returns the number of unviewed report instances associated with the given report instance owner logon.
	 * 
	 * @param aUserLogon User logon.
	 * @return Returns the number of unviewed report instances associated with the given report instance owner logon.
	 */
	public int getNumberOfUnviewedInstances(String aUserLogon);
	
	/**
	 * Deletes all reportinstancesummaries associated with this user id.
	 * 
	 * @param anOwnerId owner id.
	 */
	public void deleteByOwnerId(Long anOwnerId);

}
