/*
 * Declares the public contract for running reports and for the records that runs leave behind:
 * execution requests, report instances, output data, errors, anonymous reports and burst groups.
 * Runs can be started in several ways. A caller can submit ReportExecutionRequest objects singly
 * or in batches, launch reports by id through a widening set of launchReports overloads, launch
 * anonymous, scheduled or drill-through runs, or call executeImmediate. Lookups mostly take Long
 * ids of requests or instances. The latest-request queries take a target id or label together with
 * a content id and a target type. Output is not returned as bytes but handed to an
 * IReportOutputDataProcessor callback. Many queries return raw Lists, so their elements come back
 * as Object and must be cast by the caller.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.DrillThroughRequest;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.scheduler.IScheduleOwnerStrategy;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.ExecuteImmediateResult;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.service.results.SubmitDrillThroughRequestResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;
import com.zennoza.rcl.value.CognosViewerLaunchInfo;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IReportService
{
    /**
     * This is one of two registration keys declared here, the other being SYNCHRONOUS_BEAN_NAME,
     * so the same interface can be bound to two implementations and a caller picks one by key.
     */
    String BEAN_NAME = "reportService";

    String SYNCHRONOUS_BEAN_NAME = "synchronousReportService";

    // ---------------------------------------------------------------------
    // REPORT EXECUTION REQUEST / INSTANCE LIFE CYCLE
    //
    // Requests / Instances can be fetched individually, in bulk, and can be deleted
    // ---------------------------------------------------------------------

    SubmitRequestResult submitRequest( ReportExecutionRequest request );

    /**
     * Batch form of submitRequest, which takes an array of requests and returns an array of
     * SubmitRequestResult in place of a single result.
     */
    SubmitRequestResult[] submitRequest( ReportExecutionRequest[] requests );

    /**
     * Unlike launchReports, the target here is a path String, the output format is a plain String,
     * and a ReportProfile is supplied. It returns the same SubmitRequestResult type as
     * submitRequest.
     */
    SubmitRequestResult launchAnonymousReport( String targetPath, String outputFormat, ReportProfile profile, ReportExecutionInputs inputs,
                                               IRclUser user, RclSessionContext sessionContext );

    /**
     * Reads back an AnonymousReport by its Long id. The saveAnonymousReport and
     * saveAnonymousReports methods write the same type.
     */
    AnonymousReport getAnonymousReport( Long anonymousReportId );

    /**
     * Takes schedule ids rather than report ids, plus a job execution id and a node id, and
     * returns the same LaunchReportsResult as launchReports.
     */
    LaunchReportsResult launchScheduledReports( Long[] scheduleIds, IRclUser user, RclSessionContext sessionContext,
                                                Long jobExecutionId, Long nodeId );

    /**
     * The launchReports overloads widen step by step. This one takes only report ids and a user,
     * and later ones add inputs, an output format, a session context, and finally execution type,
     * label, schedule owner, parent entity and profile ids.
     */
    LaunchReportsResult launchReports( Long[] reportIds, IRclUser user );

    LaunchReportsResult launchReports( Long[] reportIds, ReportExecutionInputs inputs, IRclUser user );

    /**
     * Here outputFormat is a String, whereas executeImmediate takes an OutputFormatEnum.
     */
    LaunchReportsResult launchReports( Long[] reportIds, String outputFormat, ReportExecutionInputs inputs, IRclUser user );

    LaunchReportsResult launchReports( Long[] reportIds, String outputFormat, ReportExecutionInputs inputs, IRclUser user,
                                       RclSessionContext sessionContext );

    /**
     * Launches the target for the quick viewer link.
     *
     * @param target
     * @param inputs
     * @param user
     * @param sessionContext
     * @return CognosViewerLaunchInfo
     */
    CognosViewerLaunchInfo quickLaunchReport( AbstractExecutableContentNode target, ReportExecutionInputs inputs, IRclUser user,
                                              RclSessionContext sessionContext );

    /**
     * This is the widest launchReports overload. Its trailing ids are boxed Long values, so the
     * type allows null for each of scheduleOwnerId, parentEntityId and profileId.
     */
    LaunchReportsResult launchReports( Long[] reportIds, String outputFormat, ReportExecutionInputs inputs,
                                       IRclUser user, RclSessionContext sessionContext, ReportExecutionTypeEnum executionType,
                                       String label, Long scheduleOwnerId, Long parentEntityId, Long profileId );

    /**
     * Drill-through entry point that takes one DrillThroughRequest object. The launchDrillThrough
     * overloads below take their inputs as separate arguments instead, and all three return
     * SubmitDrillThroughRequestResult.
     */
    SubmitDrillThroughRequestResult launch( DrillThroughRequest request );

    /**
     * Drill-through parameters arrive as two separate String arrays, names and values, rather than
     * as a map. The second overload adds an outputFormat String before the session context.
     */
    SubmitDrillThroughRequestResult launchDrillThrough( Long instanceId, ContentStorePath targetReportPath, String[] parameterNames,
                                                        String[] parameterValues, IRclUser user, RclSessionContext sessionContext );

    /**
     * @param instanceId
     * @param targetReportPath
     * @param parameterNames
     * @param parameterValues
     * @param user
     * @param outputFormat
     * @param sessionContext
     */
    SubmitDrillThroughRequestResult launchDrillThrough( Long instanceId, ContentStorePath targetReportPath,
                                                        String[] parameterNames, String[] parameterValues,
                                                        IRclUser user, String outputFormat, RclSessionContext sessionContext );

    /**
     * Requests are looked up here by user name String rather than by a Long id, and the List that
     * comes back is raw.
     */
    List getRequests( String userName );

    /**
     * Two delete paths share the same argument and result types: deleteRequests here and
     * markRequestsAsDeleted below. Only the latter is paired with an undeleteRequests method,
     * which returns nothing.
     */
    DeleteResult[] deleteRequests( Long[] requestIds );

    DeleteResult[] markRequestsAsDeleted( Long[] requestIds );

    void undeleteRequests( Long[] requestIds );

    ReportInstance getReportInstance( Long instanceId );

    List getReportInstances( Long[] instanceIds );

    /**
     * The throwExceptionIfNotFound flag lets the caller choose between an exception and no result
     * when no instance matches the request id. The list form takes the same flag for the whole
     * array of ids.
     */
    ReportInstance getReportInstanceFromReportExecutionRequestId( Long reportExecutionRequestId, boolean throwExceptionIfNotFound );

    List getReportInstancesFromReportExecutionRequestIds( Long[] reportExecutionRequestIds, boolean throwExceptionIfNotFound );

    /**
     * One request id can be viewed in four ways: the full ReportExecutionRequest, a summary, a
     * details object, or the raw Map returned by getReportExecutionRequestViewerSummary.
     */
    ReportExecutionRequest getReportExecutionRequest( Long reportExecutionRequestId );

    ReportExecutionRequestSummary getReportExecutionRequestSummary( Long reportExecutionRequestId );

    /**
     * The latest-request lookups come in pairs. The target is named either by a label-or-name
     * String or by a Long id, and each form also takes a content id and a target type enum. The
     * Successful variants narrow the search to successful runs.
     */
    ReportExecutionRequest getLatestReportExecutionRequest(
            String targetLabelOrName, Long targetContentId, ReportExecutionRequestTargetTypeEnum targetObjectType );

    ReportExecutionRequest getLatestReportExecutionRequest(
            Long targetId, Long targetContentId, ReportExecutionRequestTargetTypeEnum targetObjectType );

    ReportExecutionRequest getLatestSuccessfulReportExecutionRequest(
            Long targetId, Long targetContentId, ReportExecutionRequestTargetTypeEnum targetObjectType );

    ReportExecutionRequest getLatestSuccessfulReportExecutionRequest(
            String targetLabelOrName, Long targetContentId, ReportExecutionRequestTargetTypeEnum targetObjectType );

    /**
     * @param userName
     * @param profileName
     */
    ReportExecutionRequest getLatestSuccessfulReportExecutionRequestByProfile( String userName, String profileName );

    /**
     * Returns every successful request for a target and owner as a raw List, where the getLatest
     * methods return a single request.
     */
    List selectAllSuccessfulReportExecutionRequests( Long targetId, Long ownerId, ReportExecutionRequestTargetTypeEnum targetType );

    /**
     * Adds a folder id to the target, owner and type filters, and returns a single request.
     */
    ReportExecutionRequest getLatestSuccessfulReportExecutionRequestFromFolder(Long targetId, Long ownerId, Long folderId,
                                                                       ReportExecutionRequestTargetTypeEnum targetType);

    /**
     * This overload takes targetPath as a String. The next two take a Long under the same
     * parameter name, and the ByScheduleId form differs from the Long overload only by its method
     * name.
     */
    ReportExecutionStatusEnum getLatestReportExecutionRequestStatus(
            String targetPath, Long ownerId );

    ReportExecutionStatusEnum getLatestReportExecutionRequestStatus( Long targetPath, Long ownerId );

    ReportExecutionStatusEnum getLatestReportExecutionRequestStatusByScheduleId( Long targetPath, Long ownerId );

    ReportExecutionStatusEnum getReportExecutionRequestStatus( Long reportExecutionRequestId );

    ReportExecutionRequestDetails getReportExecutionRequestDetails( Long reportExecutionRequestId );

    /**
     * Error queries can be made by request id, for all errors, between two dates, after a date or
     * before a date. Each of these returns a raw List, and only getReportExecutionRequestErrorById
     * returns a typed ReportExecutionRequestError.
     */
    List getReportExecutionRequestError( Long rerId );

    List getAllReportExecutionRequestErrors();

    void deleteReportExecutionRequestError( Long errorId );

    List getReportExecutionRequestErrorsBetweenDates( Date startDate, Date endDate );

    List getReportExecutionRequestErrorsAfterDate( Date startDate );

    List getReportExecutionRequestErrorsBeforeDate( Date startDate );

    ReportExecutionRequestError getReportExecutionRequestErrorById( Long errorId );

    /**
     * This method cancels only the chosen request ids and returns nothing, whereas
     * cancelAllPendingRers and interruptAllPendingRers take no ids and each return an int.
     */
    void cancelReportExecutionRequests( Long[] requestIds );

    int cancelAllPendingRers();

    int interruptAllPendingRers();

    /**
     * Anonymous reports can be listed by report profile id, and saved either one at a time or as a
     * raw List.
     */
    List selectAnonymousReportsByReportProfileId(Long profileId);

    void saveAnonymousReports( List anonymousReports );

    void saveAnonymousReport( AnonymousReport report );

    void cleanUpOldReportInstances();

    /**
     * Takes CrnSettingsAndCredentials directly, rather than the IRclUser and session context that
     * the launch methods take.
     */
    GeneratedPromptScreen getGeneratedPromptScreen( ContentStorePath reportPath,
                                                    CrnSettingsAndCredentials crnSettingsAndCredentials );

    /**
     * ParameterValueRequest and ParameterValueResult are not imported, so they belong to this
     * package.
     */
    ParameterValueResult getAllowedParameterValues( ParameterValueRequest request );

	/**
	 * Selection is driven by a BurstGroupSelectorCriteria object, and the result is a typed
	 * Collection of BurstGroup.
	 */
	Collection<BurstGroup> selectBurstGroups(BurstGroupSelectorCriteria burstGroupSelector);

    /**
     * Returns a boxed Integer and needs both a CrnFacade supplied by the caller and a language
     * name, in addition to the request id.
     */
    Integer getBurstGroupTotal(Long rerId, CrnFacade connection, String languageName);


	/**
	 * Output is pushed to the given processor rather than returned. This method takes a primitive
	 * long id, so the id cannot be null here, whereas processAttachmentData takes boxed Long ids.
	 */
	void processReportOutputData(long reportInstanceId, OutputFormatEnum outputFormat, IReportOutputDataProcessor processor);

	void processAttachmentData(Long reportInstanceId, Long outputAttachmentId, IReportOutputDataProcessor processor);

	/**
	 * Returns a primitive long for a given IContentNode.
	 */
	long getReportExecutionCount(IContentNode node);

    /**
     * The reference data cache can be flushed as a whole or for one set of credentials and a
     * locale setting. The Crn proxy cache can likewise be flushed as a whole or for a raw List of
     * connections.
     */
    void flushReferenceDataCache();

    void flushReferenceDataCache(CrnSettingsAndCredentials culturalRoleCreds, String localeSetting);

    void flushParamValueCache();

    void flushCrnProxyCache();

    void flushCrnProxyCache(List connections);

    /**
     * The spec XML for a report id is produced under the given inputs, running user and session,
     * and comes back wrapped in GetGeneratedReportSpecResult.
     */
    GetGeneratedReportSpecResult getGeneratedReportSpecXml(Long reportId, ReportExecutionInputs inputs,
    		IRclUser runningUser, RclSessionContext sessionContext);

    /**
     * Re-runs requests by their ids and takes only a session context, with no IRclUser argument,
     * unlike the launch methods.
     */
    LaunchReportsResult reExecute( Long[] requestIds, RclSessionContext sessionContext );

    /**
     * @param reportId
     * @param outputFormat
     * @param outputObjectName
     * @param inputs
     * @param user
     * @param sessionContext
     * @param executionType
     * @param label
     * @param scheduleOwnerId
     */
    ExecuteImmediateResult executeImmediate(Long reportId, OutputFormatEnum outputFormat, String outputObjectName,
                                            ReportExecutionInputs inputs, IRclUser user, RclSessionContext sessionContext,
                                            ReportExecutionTypeEnum executionType, String label, Long scheduleOwnerId);
    /**
     * Adds an IExecuteImmediateObserver, a type from this package, to the nine parameters of the
     * overload above, which are in the same order.
     */
    ExecuteImmediateResult executeImmediate(Long reportId, OutputFormatEnum outputFormat, String outputObjectName,
                                            ReportExecutionInputs inputs, IRclUser user, RclSessionContext sessionContext,
                                            ReportExecutionTypeEnum executionType, String label, Long scheduleOwnerId, IExecuteImmediateObserver observer);

    /**
     * Both stats methods take no arguments and return nothing, so any statistics they act on are
     * held in the implementation's own state.
     */
    void buildRerStats();

    void resetRerStats();

    /**
     * Both cleanup methods take an int daysBack. The first form's name covers all nodes, while the
     * second has no such qualifier.
     */
    void cleanupRerTempFilesOnAllNodes(int daysBack);

    void cleanupRerTempFiles(int daysBack);

    /**
     * New content comes in as an InputStream, alongside the request id, the output id and the
     * report instance id.
     */
    void updateOutput(Long RerId, InputStream fileInput, Long outputId, Long reportInstanceId);

    /**
     * ISchedulerService declares an accessor with the same name and return type.
     */
    IScheduleOwnerStrategy getScheduleOwnerStrat();

    /**
     * This is a teardown call for the pool named after the executeImmediate path. It takes no
     * arguments and returns nothing.
     */
    void shutdownExecuteImmediateFinisherPool();

    Map getReportExecutionRequestViewerSummary(Long reportExecutionRequestId);
}
