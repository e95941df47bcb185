package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.reportservice.ReportFragment;

import java.util.List;

/**
 * Fragments are either global, shared by every report, or bound to a single report id.
 * getAllFragments returns both kinds. find resolves a fragment by its values rather than its id,
 * so it can be passed an instance that is not yet persisted.
 */
public interface IReportFragmentDao extends IDao {
	/**
	 * Bean name for easier injection
	 */
	public static final String BEAN_NAME = "reportFragmentDao";
	
	/**
	 * Returns the {@link ReportFragment} instance for the given id.
	 * 
	 * @param anId Id of the {@link ReportFragment} instance to be returned.
	 * @return {@link ReportFragment} instance for the given id.
	 */
	public ReportFragment selectById(Long anId);
	
	/**
	 * Returns the {@link ReportFragment} instance bound to the given name.
	 * 
	 * @param aName Name to search for.
	 * @return {@link ReportFragment} instance bound to the given name.
	 */
	public ReportFragment selectByName(String aName);
	
	/**
	 * Returns all global {@link ReportFragment}s. A global
	 * {@link ReportFragment} is not defined in the context of a report, but is
	 * shared among all the reports.
	 * @return  all global {@link ReportFragment}s.
	 */
	public List<ReportFragment> getAllGlobalFragments();
	
	/**
	 * Returns all {@link ReportFragment}s.
	 * @return all {@link ReportFragment}s.
	 */
	public List<ReportFragment> getAllFragments();
	
	/**
	 * Returns all report fragments associated with this reportid.
	 * @param aReportId the given report id.
	 * @return a list of {@link ReportFragment}s associated with the given report id.
	 */
	public List<ReportFragment> getFragmentsForReportId(Long aReportId);
	
	/**
	 * Finds the given report fragment in the database.
	 * @param aFragment {@link ReportFragment} instance to be searched upon.
	 * @return persisted version of {@link ReportFragment} that contains the given value.
	 */
	public ReportFragment find(ReportFragment aFragment);
}
