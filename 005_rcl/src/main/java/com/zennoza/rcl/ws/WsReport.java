/*
 * Exposes report execution operations as a SOAP web service, and nearly every method hands its
 * arguments straight to the injected report service and returns that service's result.
 * submitRequest does more than forward: before submitting, it fills in the request's owner, target
 * node and parent folder. Those lookups need the content management service, so both services must
 * be injected before any call. processReportOutputData collects the report output into a byte
 * array through a private processor that the report service calls back.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.ParameterValueRequest;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zennoza.rcl.service.results.GetRerFolderResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.service.results.SubmitDrillThroughRequestResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.TimeZone;

import javax.jws.WebService;

import org.apache.commons.io.IOUtils;

@WebService(endpointInterface = "com.zennoza.rcl.ws.IWsReport")
public class WsReport extends AbstractWebService implements IWsReport {

  /**
   * Handles every operation here, so it must be set before the endpoint is called.
   */
  private IReportService reportService;
  /**
   * Used only by submitRequest, to reload the target node and the parent folder.
   */
  private IContentManagementService contentManagementService;
  
  public IReportService getReportService() {
    return reportService;
  }

  public void setReportService(IReportService aReportService) {
    reportService = aReportService;
  }

  /**
   * Fills in the owner, target and folder from the server's own records before submitting, so the
   * caller only has to supply the ids of the target and the folder.
   */
  public SubmitRequestResult submitRequest(ReportExecutionRequest aRequest) {
    // The folder lookup below runs with the server's default locale and the JVM default time zone,
    // not the caller's.
    RclSessionContext context = new RclSessionContext(RclLocaleCache.getSystemDefaultLocale(), TimeZone.getDefault());
    IRclUser owner = aRequest.getOwner();
    // A request that names no owner falls back to the user that getUserFromHeader resolves for
    // this call.
    if (owner == null) {
      owner = getUserFromHeader();
    }

    // The owner's id and logon are copied onto the request as separate fields; if no owner is
    // found at all, owner.getId() throws NullPointerException.
    aRequest.setOwner(owner);
    aRequest.setUserId(owner.getId());
    aRequest.setUserLogon(owner.getLogon());
    
    // Only the id of the supplied target is used. The node is then reloaded from the content store
    // and replaces the caller's copy, and the cast fails with ClassCastException unless both
    // objects are executable content nodes.
    AbstractExecutableContentNode execNode = (AbstractExecutableContentNode)aRequest.getTarget();
    execNode = (AbstractExecutableContentNode)contentManagementService.getContentNode(execNode.getId());
    aRequest.setTarget(execNode);
    
    // Both boolean flags are passed as false, and the folder is found by the id from the caller's
    // parent folder object.
    GetRerFolderResult getFolderResult = contentManagementService.getReportExecutionRequestFolderById(
      aRequest.getParentFolder().getId(), false, false, context);
    // The lookup result is checked before its folder replaces the one the caller sent.
    getFolderResult.ensureSucceeded();
    aRequest.setParentFolder(getFolderResult.getFolder());
    return reportService.submitRequest(aRequest);
              
  }

  /**
   * Forwards the batch unchanged, without the owner, target and folder refresh that submitRequest
   * performs for a single request.
   */
  public SubmitRequestResult[] submitRequests(ReportExecutionRequest[] aRequests) {
    return reportService.submitRequest(aRequests);
  }

  /**
   * Passes every argument except aCrnEndpoint on to the report service.
   */
  public SubmitRequestResult launchAnonymousReport(String aReportName, String aReportSpec, ReportProfile aBasedOffProfile,
      ReportExecutionInputs aRei, RclUser aForUser, String aCrnEndpoint, RclSessionContext aRclSessionContext) {
    return reportService.launchAnonymousReport(aReportName, aReportSpec, aBasedOffProfile,
                                               aRei, aForUser, aRclSessionContext);
  }


  private CrnSettings getCrnSettings(String aCrnEndpoint) {
    return new CrnSettings(aCrnEndpoint, aCrnEndpoint);
  }

  public LaunchReportsResult launchScheduledReports(Long[] aTargetIds, RclUser aForUser, RclSessionContext aRclSessionContext) {
    // Forwards the call with the same fixed value, -22, for both trailing arguments.
    return reportService.launchScheduledReports(aTargetIds, aForUser, aRclSessionContext, new Long(-22), new Long(-22));
  }

  public SubmitDrillThroughRequestResult launchDrillThrough(Long aSourceRerId, ContentStorePath aTargetXPath, String[] aDrillParamName,
      String[] aDrillParamValue, RclUser aForUser, RclSessionContext aRclSessionContext) {
    return reportService.launchDrillThrough(aSourceRerId, aTargetXPath, aDrillParamName,
                                            aDrillParamValue, aForUser, aRclSessionContext);
  }

  public List getRequests(String aLogon) {
    return reportService.getRequests(aLogon);
  }

  public void deleteRequests(Long[] aRequests) {
    reportService.deleteRequests(aRequests);
  }

  public void markRequestsAsDeleted(Long[] aRequests) {
    reportService.markRequestsAsDeleted(aRequests);
  }

  public void undeleteRequests(Long[] aRequests) {
    reportService.undeleteRequests(aRequests);
  }

  public ReportInstance getReportInstance(Long aReportInstanceId) {
    return reportService.getReportInstance(aReportInstanceId);
  }

  public List<ReportInstance> getReportInstances(Long[] aReportInstanceIds) {
    return reportService.getReportInstances(aReportInstanceIds);
  }

  public ReportInstance getReportInstanceFromReportExecutionRequestId(Long aRerId, boolean aWillView) {
    return reportService.getReportInstanceFromReportExecutionRequestId(aRerId, aWillView);
  }

  public List getReportInstancesFromReportExecutionRequestIds(Long[] aRerIds, 
      boolean aWillView) {
    return reportService.getReportInstancesFromReportExecutionRequestIds(aRerIds, aWillView);
  }
  
  public ReportExecutionRequest getReportExecutionRequest(Long aRerId) {
    return reportService.getReportExecutionRequest(aRerId);
  }

  public ReportExecutionRequest getLatestSuccessfulReportExecutionRequest(
      Long aParentFolderId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
    return reportService.getLatestSuccessfulReportExecutionRequest(aParentFolderId, aTargetId, aTargetType);
  }
  
  public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestByProfile(String aParentPath, String aProfilePath) {
    return reportService.getLatestSuccessfulReportExecutionRequestByProfile(aParentPath, aProfilePath);
  }

  public List selectAllSuccessfulReportExecutionRequests(
      Long aParentFolderId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
    return reportService.selectAllSuccessfulReportExecutionRequests(aParentFolderId, aTargetId, aTargetType);
  }

  public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestFromFolder(
      Long anExecutedFromFolderId, Long aUserId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
    return reportService.getLatestSuccessfulReportExecutionRequestFromFolder(anExecutedFromFolderId, aUserId, 
                                                                        aTargetId, aTargetType);
  }

  /**
   * Returns the status as its name string rather than the enum value; if the service returns null,
   * getName throws NullPointerException.
   */
  public String getReportExecutionRequestStatus(Long aRerId) {
    ReportExecutionStatusEnum status = reportService.getReportExecutionRequestStatus(aRerId);
    return status.getName();
  }

  public ReportExecutionRequestDetails getReportExecutionRequestDetails(Long aRerId) {
    return reportService.getReportExecutionRequestDetails(aRerId);
  }

  public List<ReportExecutionRequestError> getReportExecutionRequestError(Long aRerId) {
    return reportService.getReportExecutionRequestError(aRerId);
  }

  /**
   * The whole array of ids is forwarded in one call.
   */
  public void cancelReportExecutionRequests(Long[] aRerId) {
    reportService.cancelReportExecutionRequests(aRerId);
  }

  /**
   * Returns whatever count the report service reports for the requests it cancelled.
   */
  public int cancelAllPendingRers() {
    return reportService.cancelAllPendingRers();
  }

  public int interruptAllPendingRers() {
    return reportService.interruptAllPendingRers();
  }

  public List selectAnonymousReportsByReportProfileId(Long aProfileId) {
    return reportService.selectAnonymousReportsByReportProfileId(aProfileId);
  }

  public void saveAnonymousReports(List anAnonymousReportsList) {
    reportService.saveAnonymousReports(anAnonymousReportsList);
  }

  public void cleanUpOldReportInstances() {
    reportService.cleanUpOldReportInstances();
  }

  public GeneratedPromptScreen getGeneratedPromptScreen(ContentStorePath aCrnPath,
      CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
    return reportService.getGeneratedPromptScreen(aCrnPath, aCrnSettingsAndCredentials);
  }

  public ParameterValueResult getAllowedParameterValues(ParameterValueRequest aRequest) {
    return reportService.getAllowedParameterValues(aRequest);
  }

  /**
   * Get the report output data as raw bytes
   * @param aRerId The report execution request id corresponding to the report
   * @param aFormat The name of the output format
   */
  public byte[] processReportOutputData(long aRerId, String aFormat) {
    // A new processor is made on each call, so concurrent callers never share its buffer.
    ByteArrayOutputDataProcessor op = new ByteArrayOutputDataProcessor();
    // The format name is turned into an OutputFormatEnum before the service is called, and the
    // service then feeds each output to op.
    reportService.processReportOutputData(aRerId, OutputFormatEnum.parseFromName(aFormat), op);
    // This is the buffer from the last processReportOutput callback, or null if the service never
    // called back.
    return op.getByteArray();
  }
  
  /**
   * Keeps the bytes of the report output it is given. It is an inner class, not a static one, so
   * each instance also holds a reference to the enclosing WsReport.
   */
  private class ByteArrayOutputDataProcessor implements IReportOutputDataProcessor {
    
    /**
     * Filled only inside processReportOutput; each call replaces the previous array.
     */
    private byte[] os;

    /**
     * The size arguments are ignored. The compressed stream is read as it is, so the array holds
     * compressed bytes, not the decompressed output.
     */
    public void processReportOutput(long aReportOutputId, int aCompressedSize,
        int aUncompressedSize, InputStream aCompressedStream) {
      try {
        // IOUtils.toByteArray reads the stream to its end; closing the stream is left to the code
        // that calls this method.
        os = IOUtils.toByteArray(aCompressedStream);
      }
      catch (IOException e) {
        // The IOException is wrapped as an unchecked exception carrying the output id, because the
        // interface method declares no checked exceptions.
        throw new RuntimeException("Unable to read report output " + aReportOutputId, e);
      }
    }  
    
    public byte[] getByteArray(){
      return os;
    }
  }

  public long getReportExecutionCount(AbstractContentNode aContentNode) {
    return reportService.getReportExecutionCount(aContentNode);
  }

  public void flushReferenceDataCache(CrnSettingsAndCredentials aSettingsAndCredentials, String aPackagePath) {
    reportService.flushReferenceDataCache(aSettingsAndCredentials, aPackagePath);
  }

  public void flushParamValueCache() {
    reportService.flushParamValueCache();
  }

  /**
   * The list is raw and untyped, and it is passed on without being checked.
   */
  public void flushCrnProxyCache(List aForTargets) {
    reportService.flushCrnProxyCache(aForTargets);
  }

  /**
   * The service builds the spec from the target report, with aOverrideRei as the override inputs.
   */
  public GetGeneratedReportSpecResult getGeneratedReportSpecXml(Long aTargetReportId, 
                                                                ReportExecutionInputs aOverrideRei, 
                                                                RclUser aForUser, 
                                                                RclSessionContext aRclSessionContext) {
    return reportService.getGeneratedReportSpecXml(aTargetReportId, aOverrideRei, aForUser, aRclSessionContext);
  }

  /**
   * Re-runs each listed request id under the given session context.
   */
  public LaunchReportsResult reExecute(Long[] aRerIds, RclSessionContext aRclSessionContext) {
    return reportService.reExecute(aRerIds, aRclSessionContext);
  }
  
  public IContentManagementService getContentManagementService() {
    return contentManagementService;
  }
  
  /**
   * Must be injected as well as reportService, or submitRequest fails when it first uses this
   * service.
   */
  public void setContentManagementService(IContentManagementService aContentManagementService) {
    contentManagementService = aContentManagementService;
  }
  
}
