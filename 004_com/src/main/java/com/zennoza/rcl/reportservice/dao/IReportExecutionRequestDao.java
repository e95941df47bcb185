package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.QueryRerStatusResult;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.TransitionTimes;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Persistence contract for report execution requests (rers). Status updates come in two shapes:
 * the single-id updateStatus returns a boolean, while the array form and the other update methods
 * return affected-row counts, which can be lower than the number of ids passed. Reuse lookups are
 * overloaded on selectFromRerReUseHashCode. The Date forms filter on expiry, the report-profile
 * forms filter on reuse mode, and each has a variant that also matches a checksum. Times given to
 * the customer-defined transition updates are in the database timezone, not the JVM's.
 */
public interface IReportExecutionRequestDao extends IDao {
	/**
	 * Bean name for injecting purposes
	 */
	public static final String BEAN_NAME = "reportExecutionRequestDao";

	/**
	 * Updates the status of the report execution request with the given
	 * id to anStatus value.
	 * @param anId id of the instance to be updated.
	 * @param aStatus status to be set
	 */
	public boolean updateStatus(Long anId, ReportExecutionStatusEnum aStatus);

	/**
	 * Single-row lookup by rer id. The array overload below returns a raw List instead of a typed
	 * result.
	 */
	public ReportExecutionRequest selectById(Long anId);
	
	/**
	 * Batch lookup by rer ids. The raw List carries no element type, so callers cast each element.
	 * The signature fixes neither the row order nor one row per id.
	 */
	public List selectById(Long[] anId);

	/**
	 * The id is a primitive long here and in the array overload, so null cannot be passed as it
	 * can to the Long-based methods. A missing id has to be handled by the caller first. The array
	 * form returns QueryRerStatusResult objects rather than bare enum values.
	 */
	public ReportExecutionStatusEnum getRERStatus(long anRerId);

	/**
	 * Return the execution status of given aRerIds.
	 * @param anRerIds
	 * @return {@link QueryRerStatusResult} array.
	 */
	public QueryRerStatusResult[] getRERStatus(long[] anRerIds);  

	/**
	 * Returns the latest report execution request status associated with given scheduling profile and
	 * user ids. In absence of any matching information this method can return null.
	 * 
	 * @param aUserId Report owner id
	 * @param aReportProfileId Report execution id.
	 * @return latest report execution request status associated with given scheduling profile and
	 * user ids.
	 */
	public ReportExecutionStatusEnum getLatestRERStatus(Long aReportProfileId, Long aUserId);
	
	/**
	 * Keyed by logon string, unlike the owner-based methods in this interface, which take a
	 * numeric user id. A caller holding only an id has to resolve the logon first.
	 */
	public List selectForUser(String aUserLogon);
	
	/**
	 * Deletes the given report execution requests with the given ids.
	 * @param anIds ids of the report execution requests to be deleted
	 */
	public void deleteRequests(Long [] anIds);
	
	/**
	 * Returns all report execution requests associated with 
	 * the given report profile id.
	 * 
	 * @param aReportProfileId Report profile id 
	 * @return A list of report execution requests associated with the given report profile id.
	 */
	public List selectByReportProfileId(Long aReportProfileId);
	
	/**
	 * Deletes all reportexecutionrequests associated with this report profile id.
	 * @param aReportProfileId
	 */
	public void deleteByReportProfileId(Long aReportProfileId);
	
	/**
	 * Array form of deleteByReportProfileId(Long). The values are report profile ids, not rer ids;
	 * both are Long, so the compiler cannot tell a mix-up apart.
	 */
	public void deleteByReportProfileId(Long[] aReportProfileId);
	
	/**
	 * Takes a cut-off Date and returns a raw List, so callers cast the elements.
	 */
	public List selectExpiredBefore(Date aDate);
	
	/**
	 * Returns the latest rerc associated with the given user, target type and scheduling profile id.
	 * @param aReportProfileId Initial report execution id corresponding to the target rer.
	 * @param aUserId Report owner id.
	 * @param aTargetType Target type for the report execution request
	 * @return associated rer instance with the given user and scheduling profile id.
	 */
	public ReportExecutionRequest selectLastest(Long aReportProfileId, Long aUserId, ReportExecutionRequestTargetTypeEnum aTargetType);
	
	/**
	 * Returns the latest successful rerc associated with the given user, target type and scheduling profile id.
	 * @param aReportProfileId Initial report execution id corresponding to the target rer.
	 * @param aUserId Report owner id.
	 * @param aTargetType Target type for the report execution request
	 * @return associated rer instance with the given user and scheduling profile id.
	 */
	public ReportExecutionRequest selectLatestSuccessful(Long aReportProfileId, Long aUserId, ReportExecutionRequestTargetTypeEnum aTargetType);
	
	/**
	 * Returns the latest successful rerc associated with the given folder and scheduling profile id.
	 * @param aReportProfileId Initial report execution id corresponding to the target rer
	 * @param aFolderId Id of the folder where the scheduling profile is associated with.
	 * @param aUserId Report owner id.
	 * @param aTargetType Target type for the report execution request
	 * @return associated rer instance with the given folder and scheduling profile id.
	 */
	public ReportExecutionRequest selectLatestSuccessfulFromFolder(Long aReportProfileId, Long aFolderId, Long aUserId, ReportExecutionRequestTargetTypeEnum aTargetType);
	
	/**
	 * Selects rerc's based on rer reuse hash code, target type and only rercs that 
	 * have not yet expired, after givethe given date. the ones selected needs to
	 * belong to the given user id.
	 * 
	 * @param aHashCode an hash code to filter the rercs
	 * @param aDate Returned rercs (if they are not in full_refresh state), must have a 
	 * record_effective_end_date greater than this date.
	 * @param aUserId Report owner id.
	 * @return rercs based on rer reuse hash code, target type and only rercs that 
	 * have not yet expired, after givethe given date. 
	 */
	public List selectFromRerReUseHashCode(Integer aHashCode, Date aDate, Long aUserId);
	/**
	 * Selects rerc's based on rer reuse hash code, target type and only rercs that 
	 * have not yet expired, after given the given date. the ones selected needs to
	 * belong to the given user id.
	 * 
	 * @param aHashCode an hash code to filter the rercs
	 * @param aChecksum Rer checksum.
	 * @param aDate Returned rercs (if they are not in full_refresh state), must have a 
	 * record_effective_end_date greater than this date.
	 * @param aUserId Report owner id.
	 * @return rercs based on rer reuse hash code, target type and only rercs that 
	 * have not yet expired, after givethe given date. 
	 */
	public List selectFromRerReUseHashCode(Integer aHashCode, Date aDate, Long aUserId, Integer aChecksum);
	
	/**
	 * Retrieves all currently valid rers that has the same reports id, hashcode and reuse mode as the specified criteria.
	 * 
	 * @param aHashCode
	 * @param aReportProfileId the specified condition restricts the selected rers to be created only
	 *                   for the given scheduling profile.
	 * @param aUserId
	 * @param aReuseMode
	 */	
	public List selectFromRerReUseHashCode(Integer aHashCode, Long aReportProfileId, Long aUserId, Long aReuseMode);
	
	/**
	 * Retrieves all currently valid rers that has the same reports id, hashcode and reuse mode as the specified criteria.
	 * 
	 * @param aHashCode
	 * @param aReportProfileId the specified condition restricts the selected rers to be created only
	 *                   for the given scheduling profile.
	 * @param aUserId
	 * @param aReuseMode
	 * @param aChecksum Rer checksum.
	 */	
	public List selectFromRerReUseHashCode(Integer aHashCode, Long aReportProfileId, Long aUserId, Long aReuseMode, Integer aChecksum);
	
	/**
	 * Returns report instance id for given report execution request id.
	 * @param anId Report execution request id.
	 * @return Report instance id for given report execution request id.
	 */
	public Long selectIdForOutput(Long anId);
	
	/**
	 * Returns a collection of report execution request associated with the given report profile and user id 
	 * with SUCCESSFUL status.
	 * 
	 * @param aReportProfileId The associated report profile for the requested result set. 
	 * @param aUserId User id with whom the returned values are associated.
	 * @param aTargetType Target type for the report execution request
	 * @return Returns a collection of report execution request associated with the given report profile and user id 
	 * with SUCCESSFUL status.
	 */
	public List selectAllSuccessful(Long aReportProfileId, Long aUserId, ReportExecutionRequestTargetTypeEnum aTargetType);
	
	/**
	 * Deletes all reportexecutionrequests owned by the given owner id.
	 * @param anOwnerId
	 */
	public void deleteByOwnerId(Long anOwnerId);
	
	/**
	 * Updates the status of the report execution requests with the given
	 * ids to aStatus value.
	 * 
	 * @param anIds ids of the report execution requests to be updated.
	 * @param aStatus status to be set.
	 * @return number of updated report execution requests.
	 */
	public int updateStatus(Long [] anIds, ReportExecutionStatusEnum aStatus);

	
	/**
	 * This method updates the status of all PENDING report execution requests to aStatus.
	 * 
	 * @param aStatus status that will be assigned to all PENDING report execution requests.
	 */
	public int setStatusForAllPendingRers(ReportExecutionStatusEnum aStatus);
	
	/**
	 * Returns the latest report execution request status associated with given scheduling profile id. 
	 * In absence of any matching information this method can return null.
	 * 
	 * @param aScheduleId Schedule Id with which the request is associated to.
	 * @param aUserId owner of the report execution request.
	 * @return latest report execution request status associated with given scheduling profile id.
	 */
	public ReportExecutionStatusEnum getLatestRERStatusByScheduleId(Long aScheduleId, Long aUserId);
	
	/**
	 * Updates the stats compiled date for the given rer id.
	 * @param anId rer id.
	 * @param aCompiledTime date to be set.
	 * @return number of affected rows
	 */
	public int updateStatsCompiledTime(Long anId, Date aCompiledTime);
	
	/**
	 * Batch version of {@link #updateStatsCompiledTime(Long, Date)} function
	 * @param anIds rer ids
	 * @param aCompiledTime compiled time
	 * @return number of rows that has been updated.
	 */
	public int updateStatsCompiledTime(Long[] anIds, Date aCompiledTime);
	
	/**
	 * Refreshes the volatile status information in the specified {@link ReportExecutionRequest} object.
	 * 
	 * @param aRer the specified {@link ReportExecutionRequest} object.
	 */
	public void refreshVolatileProperties(ReportExecutionRequest aRer);
	
	/**
	 * Selects the owner id of the given request id.
	 * @param anId Request id
	 * @return Returns the owner id of the given request id.
	 */
	public Long selectRerOwnerId(Long anId);
	
	/**
	 * Checks if the given rerid's owner and the given userid matches to see
	 * if the user is allowed to view the rer output.
	 * 
	 * @param anId rerid
	 * @param aUserId user id
	 * @return Checks if the given rerid's owner and the given userid matches to see
	 *         if the user is allowed to view the rer output.
	 */
	public boolean canUserViewOutput(Long anId, Long aUserId);
	
	/**
	 * Selects the report spec that had been used to compile the given rer.
	 * @param anId the requested rer id
	 * @return The actual rer report spec that had been used to to compile the given rer id.
	 */
	public String selectOriginalReportSpec(Long anId);
	
	/**
	 * Selects the modified report spec from the given rer.
	 * @param anId the requested rer id
	 * @return The actual modified rer report spec that had been used to to view the given rer
	 *         id.
	 */
	public String selectModifiedReportSpec(Long anId);
	
	/**
	 * Updates the modified report spec for the given rer id.
	 * @param anId the requested rer id
	 * @param aModifiedReportSpec Modified report spec to be set for the given rer id.
	 * @return Number of affected rows.
	 */
	public int updateModifiedReportSpec(Long anId, String aModifiedReportSpec);
	
	/**
	 * Updates the inputs for the given rer id.
	 * @param anId the requested rer id
	 * @param aInputs Inputs to be set for the given rer id.
	 * @return Number of affected rows.
	 */
	public int updateReportExecutionInputs(Long anId, String aInputs);
	
	/**
	 * Updates the status with the given value for the requested rer id.
	 * 
	 * @param anId the requested rer id.
	 * @param aStatus An execution status enum value representing the current status of the given id.
	 * @return number of affected rows
	 */

	public int updateStatusAndTransitionTimes(Long anId, ReportExecutionStatusEnum aStatus, 
			TransitionTimes aTransitionTimes, String anExecutionErrorMessage, int anExecutionErrorMessageType,
			Long anTimeTakenToRunInMillisecs, String aRepositoryServer, String anEnterpriseServer, ContentStorePath aStorePath);
	
	/**
	 * Updates the custom-defined duration 1 transaction start and end time
	 * @param anId the requested rer id
	 * @param aCustomerDefined1TransitionStartTime start transaction time in DB timezone.
	 * @param aCustomerDefined1TransitionEndTime end transaction time in DB timezone.
	 *  
	 */
	
	public int updateCustomerDefined1TransitionTimes(Long anId, Date aCustomerDefined1TransitionStartTime, Date aCustomerDefined1TransitionEndTime);
	
	/**
	 * Updates the custom-defined duration 2 transaction start and end time
	 * @param anId the requested rer id
	 * @param aCustomerDefined2TransitionStartTime start transaction time in DB timezone.
	 * @param aCustomerDefined2TransitionEndTime    end transaction time in DB timezone.
	 *  
	 */
	
	public int updateCustomerDefined2TransitionTimes(Long anId, Date aCustomerDefined2TransitionStartTime, Date aCustomerDefined2TransitionEndTime);
	
	/**
	 * Updates the custom-defined duration 3 transaction start and end time
	 * @param anId the requested rer id
	 * @param aCustomerDefined3TransitionStartTime start transaction time in DB timezone.
	 * @param aCustomerDefined3TransitionEndTime    end transaction time in DB timezone.
	 *  
	 */
	
	public int updateCustomerDefined3TransitionTimes(Long anId, Date aCustomerDefined3TransitionStartTime, Date aCustomerDefined3TransitionEndTime);
	
	/**
	 * Finds the ids of all {@link ReportExecutionRequest}s that were not computed for statistic
	 * creation.  
	 * 
	 * @return ids of all {@link ReportExecutionRequest}s that were not computed for statistic creation.
	 */
	public Collection<Long> findUncomputedRer();
	
	/**
	 * Resets the statistics computed marker to <code>null</code> so that the statistics
	 * get computed again.
	 * 
	 * @return number of rows that were updated.
	 */
	public int updateStatsComputedToNull();
	
    /**
     * Returns a summary map for the given {@link ReportExecutionRequest} id
     * 
     * @param anId {@link ReportExecutionRequest} id.
     * @return summary map for the given {@link ReportExecutionRequest} id
     */
    public Map getViewerSummaryMap(Long anId);
}
