/*
 * Declares the SOAP operations for running reports. These cover submitting report execution
 * requests (RERs) singly or in batches, launching anonymous, scheduled and drill-through runs, and
 * querying, cancelling, deleting and re-running RERs. They also read report instances and output
 * data and flush caches. Each @WebParam name is the element name clients must send. Results come
 * back in several forms: wrapper objects, typed lists, raw Lists, int counts, bytes and void.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.ParameterValueRequest;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.service.results.SubmitDrillThroughRequestResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;

import java.util.List;

import javax.jws.WebParam;
import javax.jws.WebService;

@WebService(targetNamespace="http://client.rcl.zennoza.com")
public interface IWsReport
{
    public SubmitRequestResult submitRequest(@WebParam(name="request") ReportExecutionRequest aReportExecutionRequest);

    /**
     * Batch form of submitRequest; it returns an array of SubmitRequestResult rather than one
     * result for the whole batch.
     */
    public SubmitRequestResult[] submitRequests(@WebParam(name="requests") ReportExecutionRequest[] aBatch);

    /**
     * Takes report spec text and a base profile instead of a stored report id; the endpoint is a
     * plain string.
     */
    public SubmitRequestResult launchAnonymousReport(@WebParam(name="reportName") String aReportName,
                                                     @WebParam(name="reportSpec") String aReportSpec,
                                                     @WebParam(name="basedOffProfile") ReportProfile aBasedOffProfile,
                                                     @WebParam(name="reportExecutionInputs") ReportExecutionInputs aInputParameters,
                                                     @WebParam(name="forUser") RclUser aForUser,
                                                     @WebParam(name="crnEndpoint") String aCrnEndpoint,
                                                     @WebParam(name="rclContext") RclSessionContext rclContext);

    /**
     * Targets are a Long array of ids, and a single LaunchReportsResult covers all of them.
     */
    public LaunchReportsResult launchScheduledReports(@WebParam(name="targetIds") Long[] aTargetIds,
                                              @WebParam(name="forUser") RclUser aForUser,
                                              @WebParam(name="rclSessionContext") RclSessionContext aSessionContext);

    /**
     * @param aCrnFullyQualifiedSourceReportPath    The target path to drill through to.
     * @param aReportSpecDocIdJoiner    The drill parameter names.
     * @param aReportSpecDocIdFields    The drill parameter values.
     */
    public SubmitDrillThroughRequestResult launchDrillThrough(@WebParam(name="sourceRerId") Long aSourceRerId,
                                                              @WebParam(name="targetXPath") ContentStorePath aCrnFullyQualifiedSourceReportPath,
                                                              @WebParam(name="drillParamName") String[] aReportSpecDocIdJoiner,
                                                              @WebParam(name="drillParamValue") String[] aReportSpecDocIdFields,
                                                              @WebParam(name="forUser") RclUser aForUser,
                                                              @WebParam(name="rclSessionContext") RclSessionContext aSessionContext);

    /**
     * The user id is a String and the result is a raw List.
     */
    public List getRequests(@WebParam(name="userId") String aUserId);

    /**
     * Compare markRequestsAsDeleted, which only flags the requests as deleted.
     */
    public void deleteRequests(@WebParam(name="requestIds") Long[] aTargetIds);

    /**
     * Just flags the RERs as deleted.
     */
    public void markRequestsAsDeleted(@WebParam(name="requestIds") Long[] aRequestIds);

    /**
     * Flags the RERs as NOT deleted.
     */
    public void undeleteRequests(@WebParam(name="requestIds") Long[] aRequestIds);

    /**
     * Fetches one instance by id; getReportInstances does the same for an array of ids.
     */
    public ReportInstance getReportInstance(@WebParam(name="reportInstanceId") Long aReportInstanceId);

    /**
     * Convenience method for doing multiple getReportInstance operations in one call.
     */
    public List<ReportInstance> getReportInstances(@WebParam(name="reportInstanceIds") Long[] aReportInstanceId);

    /**
     * willView is a primitive boolean, so it cannot be null.
     */
    public ReportInstance getReportInstanceFromReportExecutionRequestId(@WebParam(name="rerId") Long aRerId, @WebParam(name="willView") boolean aWillView);

    /**
     * Array form of the operation above; it returns a raw List.
     */
    public List getReportInstancesFromReportExecutionRequestIds(@WebParam(name="rerIds") Long[] aRerIds, @WebParam(name="willView") boolean aWillView);

    public ReportExecutionRequest getReportExecutionRequest(@WebParam(name="rerId") Long aRerId);

    /**
     * Identifies the target by id together with its ReportExecutionRequestTargetTypeEnum, within a
     * parent folder.
     */
    public ReportExecutionRequest getLatestSuccessfulReportExecutionRequest(@WebParam(name="parentFolderId") Long aParentFolderId,
                                                                            @WebParam(name="targetId") Long aTargetId,
                                                                            @WebParam(name="targetType") ReportExecutionRequestTargetTypeEnum aTargetType);

    /**
     * Path-based variant that finds the parent and profile by path strings instead of ids.
     */
    public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestByProfile(@WebParam(name="parentPath") String aParentPath,
                                                                                     @WebParam(name="profilePath") String aProfilePath);

    /**
     * Takes the same three arguments as getLatestSuccessfulReportExecutionRequest but returns all
     * matches as a raw List.
     */
    public List selectAllSuccessfulReportExecutionRequests(@WebParam(name="parentFolderId") Long aParentFolderId,
                                                           @WebParam(name="targetId") Long aTargetId,
                                                           @WebParam(name="targetType") ReportExecutionRequestTargetTypeEnum aTargetType);

    /**
     * The Java parameter aRerOwnerId goes on the wire as userId, and aTargetNodeId as
     * targetNodeId.
     */
    public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestFromFolder(@WebParam(name="executedFromFolderId")Long aExecutedFromFolderId,
                                                                                      @WebParam(name="userId")Long aRerOwnerId,
                                                                                      @WebParam(name="targetNodeId")Long aTargetNodeId,
                                                                                      @WebParam(name="targetType")ReportExecutionRequestTargetTypeEnum aTargetType);

    /**
     * @param aRerId    RER id
     */
    public String getReportExecutionRequestStatus(@WebParam(name="rerId") Long aRerId);

    /**
     * @param aRerId    RER id
     */
    public ReportExecutionRequestDetails getReportExecutionRequestDetails(@WebParam(name="rerId") Long aRerId);

    /**
     * @param aRerId    RER id
     * @return          The RER's errors, if any.
     */
    public List<ReportExecutionRequestError> getReportExecutionRequestError(@WebParam(name="rerId") Long aRerId);

    /**
     * @param aErId         RER ids
     */
    public void cancelReportExecutionRequests(@WebParam(name="rerIds") Long[] aErId);
    
    /**
     * Takes no arguments and returns an int count.
     */
    public int cancelAllPendingRers();

	/**
	 * Same shape as cancelAllPendingRers: no arguments and an int result.
	 */
	public int interruptAllPendingRers();

	/**
	 * Returns a raw List.
	 */
	public List selectAnonymousReportsByReportProfileId(@WebParam(name="profileId") Long aProfileId);

	/**
	 * Accepts a raw List, so the signature does not fix the element type.
	 */
	public void saveAnonymousReports(@WebParam(name = "anonymousReportsList") List aAnonymousReportsList);

	/**
	 * Cleans up old report instances.
	 */
	public void cleanUpOldReportInstances();
	
	/**
	 * @param aCrnPath  The ContentStorePath
	 * @param aCrnSettingsAndCredentials   The CRN settings and credentials
	 */
	public GeneratedPromptScreen getGeneratedPromptScreen(@WebParam(name="crnPath") ContentStorePath aCrnPath, 
	                                                      @WebParam(name="crnSettingsAndCredentials") CrnSettingsAndCredentials aCrnSettingsAndCredentials);
	
    /**
     * Both the request and the result are wrapper objects.
     */
    public ParameterValueResult getAllowedParameterValues(@WebParam(name="request")ParameterValueRequest aRequest);
    
    /**
     * The RER id is a primitive long, and the output comes back as a byte array in the requested
     * format string.
     */
    public byte[] processReportOutputData(@WebParam(name="rerId") long aRerId, @WebParam(name="format") String aFormat);
    
    /**
     * Takes the whole content node rather than an id.
     */
    public long getReportExecutionCount(@WebParam(name="contentNode") AbstractContentNode aContentNode);
    
    /**
     * The wire name is setttingsAndCredentials, spelled as shown, and clients must match it
     * exactly.
     */
    public void flushReferenceDataCache(@WebParam(name="setttingsAndCredentials") CrnSettingsAndCredentials aSettingsAndCredentials, 
                                        @WebParam(name="packagePath") String aPackagePath);
    
    /**
     * Takes no arguments.
     */
    public void flushParamValueCache();
    
    /**
     * Raw List parameter, so its element type is not declared.
     */
    public void flushCrnProxyCache(@WebParam(name="forTargets") List forTargetsWithIdOnly);


    /**
     * The Java parameter aTargetProfileId is sent as targetReportId on the wire.
     */
    public GetGeneratedReportSpecResult getGeneratedReportSpecXml(@WebParam(name="targetReportId") Long aTargetProfileId,
                                                                  @WebParam(name="overrideRei") ReportExecutionInputs aOverriddenReiFromGuiForCreateProfile,
                                                                  @WebParam(name="forUser") RclUser aForUser,
                                                                  @WebParam(name="rclSessionContext") RclSessionContext aSessionContext);

    /**
     * Rerun those RERs.
     */
    public LaunchReportsResult reExecute(@WebParam(name="rerIds") Long[] aReExecutionRequestIdList,
            @WebParam(name="rclSessionContext") RclSessionContext aSessionContext);
}
