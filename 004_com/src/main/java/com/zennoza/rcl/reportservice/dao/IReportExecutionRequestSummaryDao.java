package com.zennoza.rcl.reportservice.dao;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;

import java.util.Date;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

/**
 * Report execution request summary dao interface.
 */
public interface IReportExecutionRequestSummaryDao extends IDao {
	/**
	 * Bean name for easier injection purposes.
	 */
	public static final String BEAN_NAME = "reportExecutionRequestSummaryDao";
	
	/**
	 * Returns the domain object with the given id
	 * @param anId {@link ReportExecutionRequestSummary} id for the object that needs to be returned.
	 * @return requested domain object with the given id
	 */
	public ReportExecutionRequestSummary selectById(Long anId);
	
	/**
	 * Selects {@link ReportExecutionRequestSummary}s
	 * with the given id list.
	 * @param anIds ids to be searched for.
	 * @return List of {@link ReportExecutionRequestSummary}s with the given id list.
	 */
	public List selectById(Long[] anIds);
	
	/**
	 * Selects {@link ReportExecutionRequestSummary}s
	 * with the given search criteria.
	 * 
	 * @param aCriteria Search criteria
	 */
	public List selectByCriteria(ICriteria aCriteria);
	
	/**
	 * Selects paged data 
	 * 
	 * @param aCriteria Search criteria
	 * @param aPageNumber page number.
	 * @param aPageSize maximum number of objects per page.
	 * @return Paged data.
	 */
	public PagedData<ReportExecutionRequestSummary> selectPagedData(ICriteria aCriteria, final int aPageNumber, final int aPageSize);
	
	/**
	 * Creates a criteria with the default settings.
	 * 
	 * @return Criteria.
	 */
	public ICriteria createCriteria();
	
	/**
	 * Creates a search criteria for the given viewer, user logon and
	 * date range of <code>aStartDate</code> and <code>anEndDate</code>.
	 * 
	 * @param aViewerUserId viewer user id.
	 * @param aUserLogon user logon
	 * @param aStartDate start date
	 * @param anEndDate end date
	 */
	public ICriteria createCriteria(Long aViewerUserId, String aUserLogon, Date aStartDate, Date anEndDate);
	
	/**
	 * Criteria that contains all the selection information available.
	 * <p>
	 * NOTE: not all members are taken into consideration for hibernate
	 * criteria generation.
	 * <p>
	 */
	public static interface ICriteria {
		/**
		 * Sets start and end date of the given selection criteria.
		 * @param aStartDate start date
		 * @param anEndDate end date
		 */
		public void setDateRange(Date aStartDate, Date anEndDate);
		
		/**
		 * Sets sorting for the query.
		 * @param aSortBy selects the order field is 
		 * @param anAscending if <code>true</code> the resulting objects will be
		 * ascending ordered by the given sorting field. <code>false</code> will order
		 * in descending order.
		 */
		public void setSortBy(String aSortBy, boolean anAscending);
		
		/**
		 * Sets the user logons whose associated {@link ReportExecutionRequestSummary} instances should be returned.
		 * @param aUserLogons user logons whose associated {@link ReportExecutionRequestSummary} instances should be returned.
		 */
		public void setUserLogons(List<String> aUserLogons);
		
		/**
		 * Adds a single user logon to the logon list.
		 * @param aUserLogon Logon to be added.
		 */
		public void addUserLogon(String aUserLogon);
		
		/**
		 * Sets parent folder ids for the selection criteria.
		 * @param aParentId Parent id for the current folder.
		 */
		public void setParentFolderId(List<Long> aParentId);
		
		/**
		 * Appends the given parent folder id to the current parent 
		 * folder id list.
		 * @param aParentId Parent folder id to be appended to the parent folder list.
		 */
		public void addParentFolderId(Long aParentId);
		
		/**
		 * If <code>true</code>, drill-throughs will be included in the query.
		 * <code>false</code> will undo this effect.
		 * @param anIncludeDrillThroughs If <code>true</code>, drill-throughs will be included in the query.
		 */
		public void setIncludeDrillThroughs(boolean anIncludeDrillThroughs);
		
		/**
		 * Sets the given status list as the statuses that should be included in the query.
		 * @param aStatuses Statuses that should be included in the query.
		 */
		public void setStatus(List<ReportExecutionStatusEnum> aStatuses);
		
		/**
		 * Adds the given status to the statuses to be included in the query.
		 * @param aStatus Status to be included.
		 */
		public void addStatus(ReportExecutionStatusEnum aStatus);
		
		/**
		 * Filters the target name.
		 * @param aTargetName Target name filter.
		 */
		public void setTargetName(String aTargetName);
		
		/**
		 * Filters the target report name. 
		 * @param aTargetName Target report name filter.
		 */
		public void setTargetReportName(String aTargetName);
		
		/**
		 * Adds the given id to the report execution request ids to be used during 
		 * select query.
		 * @param aRerId {@link ReportExecutionRequest} id to be used during search.
		 */
		public void addRerId(Long aRerId);
		
		/**
		 * Sets the given id list as the rer ids to be used during query.
		 * @param aRerId rer ids to be used during query.
		 */
		public void setRerIds(List<Long> aRerId);
		
		/**
		 * Clears the set values for a fresh start. 
		 * This can be done altrnatively by instantiating a brand new instance.
		 */
		public void clear();
		
		/**
		 * Returns a hibernate criteria instance that represents the current
		 * state of the selection criteria.
		 * @param anIsCountQuery if <code>true</code>, a count query will be generated, <code>false</code>
		 * otherwise. 
		 * @return hibernate criteria instance that represents the current
		 * state of the selection criteria.
		 */
		public DetachedCriteria getHibernateCriteria(boolean anIsCountQuery);
	}
	
}
