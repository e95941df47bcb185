package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.ReportProfile;

import java.util.List;

/**
 * The public contract for accessing persistent report profiles.
 * Implements part of the Data Access Object (DAO) pattern.
 */

public interface IReportProfileDao extends IContentNodeDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "reportProfileDao";
	
	/**
	 * Selects a report profile instance based on its persistence identifier.
	 * 
	 * @param an_id the persistence identifier of a report profile instance
	 * @return the report profile instance associated with the specified id
	 */
	public ReportProfile selectById(Long an_id);
	
	/**
	 * Selects a report profile instance based on its RCL-side path.
	 * 
	 * @param a_path RCL-side unique path of the report profile instance
	 * @return the report profile instance associated with the specified path
	 */
	public ReportProfile selectByPath(String a_path);

	/**
	 * Deletes all report profile instances associated with a report based
	 * on the report persistence identifier.
	 *  
	 * @param a_report_id a report persistence identifier
	 */
	public void deleteByTargetReportId(Long a_report_id);

	/**
	 * Deletes all report profile instances associated with a list of 
	 * reports based on their persistence identifiers.
	 * 
	 * @param a_id_array a list of persistence identifiers
	 */
	public void deleteByTargetReportId(Long[] a_id_array);

	
	/**
	 * Deletes all report profile instances associated with a user 
	 * based on his user name.
	 *  
	 * @param a_user_name a user name
	 */
	public void deleteByUserName(String a_user_name);

	/**
	 * Selects all report profile instances associated with a report 
	 * based on the report persistence identifier.
	 *  
	 * @param an_id a report persistence identifier
	 * @return a list of report profile instances matching the specified report identifier
	 */
	public List selectByTargetReportId(Long an_id);

	/**
	 * Selects all report profile instances associated with a list of reports 
	 * based on their persistence identifiers.
	 *  
	 * @param an_id_array a list of report persistence identifiers
	 * @return a list of report profile instances matching the specified report identifiers
	 */
	public List selectByTargetReportId(Long[] an_id_array);

	/**
	 * Selects all report profile instances created by a user 
	 * based on the user name.
	 *  
	 * @param a_user_name a user name
	 * @return a list of report profile instances created by the specified user
	 */
	public List selectByCreatedBy(String a_user_name);

	/**
	 * Selects all report profile instances owned by a user 
	 * based on the user name.
	 *  
	 * @param a_user_name a user name
	 * @return a list of report profile instances owned by the specified user
	 */
	public List selectByOwner(String a_user_name);
	
	/**
	 * Selects the default report profile instances associated with a report 
	 * based on the report persistence identifier.
	 *  
	 * @param an_id report persistence identifier
	 * @return the default report profile instances associated with the specified report
	 */
	public ReportProfile selectDefaultProfileByTargetReportId(Long an_id);
	
	/**
	 * Selects profile and report names from a list of ids.
	 * @param ids the profile identifiers
	 * @return a list of profile and report names
	 */
	public List<String> getProfileAndReportNames(Long[] ids);
	
}
