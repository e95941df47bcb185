package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.IBurstGroupSelector;
import com.zennoza.rcl.reportservice.ReportInstance;

import java.util.Date;
import java.util.List;

/**
 * Report instance lookups use two different keys that are both Long. selectById, selectByIds and
 * selectTotalSizesForSingleOutputType take report instance ids. The ByReportExecutionRequestId
 * methods, updateLastViewedInfoByRerId and selectReportOutputIdByPageNumber take rer ids. Passing
 * the wrong kind does not fail to compile and selects unrelated rows. The update returns an
 * affected-row count, which can be lower than the number of rer ids passed.
 * deleteByReportProfileId works on a third key, the report profile id, in both its single and
 * array forms. Burst group selection takes both a criteria object and a selector. The total is
 * computed from the selector and the owner logon, not from criteria.
 */
public interface IReportInstanceDao extends IDao {
	/**
	 * Bean name for easier injection
	 */
	public static final String BEAN_NAME = "reportInstanceDao";

	/**
	 * Returns the given id's container's report instance.
	 * @param anId id of the report.
	 * @return the given id's container's report instance.
	 */
	public ReportInstance selectById(Long anId);
	
	/**
	 * Returns the report instances with the given ids.
	 * @param anId ids of the report instances.
	 * @return Returns the report instances with the given ids.
	 */
	public List selectByIds(Long [] anId);
	
	/**
	 * Returns the associated report owned by this report execution request id.
	 * @param aRerId Report execution request id.
	 * @return the associated report.
	 */
	public ReportInstance selectByReportExecutionRequestId(Long aRerId);
	
	/**
	 * Returns the reports owned by the given rerids.
	 * @param aRerIds Report execution request id.
	 * @return reports owned by the given rerids.
	 */
	public List selectByReportExecutionRequestIds(Long [] aRerIds);
	
	/**
	 * Updates the {@link ReportInstance#setLastViewedDate(Date)} value for the report
	 * instances owned by the given report execution request ids.
	 * @param aRerIds Report execution request ids for lastviewedinfo update.
	 * @param aLastViewedDate The last viewed date to be set to the given report instances.
	 * @return Returns number of affected rows.
	 */
	public int updateLastViewedInfoByRerId(Long [] aRerIds, Date aLastViewedDate);
	
	/**
	 * Deletes the {@link ReportInstance} instances associated with the given report
	 * profile id.
	 * 
	 * @param aReportProfileId Report profile id to which this query should be run against.
	 */
	public void deleteByReportProfileId(Long aReportProfileId);

    /**
     * Deletes the {@link ReportInstance} instances associated with the given report
     * profile ids.
     * 
     * @param aReportProfileIds Report profile ids to which this query should be run against.
     */
    public void deleteByReportProfileId(Long[] aReportProfileIds);
	
	/**
	 * Selects the id of the single report output selected using the given pagenumber.
	 * 
	 * @param anId Rer id corresponding to the targeted report data.
	 * @param aPageNumber Page number to use for single ReportOutput selection with the given id.
	 * @return Returns the id of the associated report output selected from a select query 
	 * using the given pagenumber and the report instance id.
	 */
	public Long selectReportOutputIdByPageNumber(Long anId, int aPageNumber);
	
	
	/**
	 * Returns the associated report instance's internally stored report output data's
	 * total sizes for the given report output format.
	 * 
	 * @param anInstanceId Requested report instance id
	 * @param aFormat Format to check if available.
	 * @return associated report instance's internally stored report output data's total
	 *         sizes for the given report output format.
	 */
	public Long[] selectTotalSizesForSingleOutputType(Long anInstanceId, OutputFormatEnum aFormat);
	
	/**
	 * Returns a list of burst group instances according to the given burst group selector criteria.
	 * @param aSelectionCriteria the given selection criteria.
	 * @param aSelector Burst group selector instance that will be used in selecting a specific set 
	 *                  of info from this dao operation.
	 * @return list of burst group instances according to the given burst group selector criteria.
	 */
	public List<BurstGroup> selectBurstGroups(BurstGroupSelectorCriteria aSelectionCriteria, 
			IBurstGroupSelector aSelector);
	
	/**
	 * Returns the burst group total for the given burst group selection scheme.
	 * This method is used for burst group selector.
	 * 
	 * @param aBurstSelectionScheme Burst group selection scheme instance.
	 * @param aReportOwnerLogon Rclreport owner logon that owns the report execution request id.
	 * @return The burst group total for the given burst group selection scheme.
	 */
	public Integer getBurstGroupTotal(IBurstGroupSelector aBurstSelectionScheme, String aReportOwnerLogon);
	
	
}
