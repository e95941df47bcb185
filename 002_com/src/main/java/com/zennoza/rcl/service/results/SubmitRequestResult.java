/*
 * Carries the outcome of submitting a report execution request: the created ReportExecutionRequest
 * on success, or the failure details kept by BaseResult when a failure constructor is used.
 */
package com.zennoza.rcl.service.results;

import com.zennoza.rcl.base.BaseResult;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;

public class SubmitRequestResult extends BaseResult
{
  private ReportExecutionRequest reportExecutionRequest;

  public static class FailureCode extends BaseResult.FailureCode
  {
      /**
       * Starts numbering at the value getMaxId returns when this class initialises; each code
       * declared below takes the current value and then advances the counter by one.
       */
      private static int nextId = getMaxId();
      /**
       * there is no such report profile at application
       */
      public static final int NO_SUCH_REPORT_PROFILE = nextId++;
  }

  public SubmitRequestResult() {}

  public SubmitRequestResult(ReportExecutionRequest aRequest) {
    this.reportExecutionRequest = aRequest;
  }

  public SubmitRequestResult(String aFailureReason, int aFailureReasonCode) {
      super(aFailureReason, aFailureReasonCode);
  }

  public SubmitRequestResult(Throwable anException) {
    super(anException);
  }

  public SubmitRequestResult(Throwable anException, String aFailureReason) {
      super(anException, aFailureReason);
  }

  /**
   *
   * @return  unique identifier of report execution request which was created by application
   * null if there is no request
   */
  public Long getReportExecutionRequestId() {return reportExecutionRequest != null ? reportExecutionRequest.getId() : null;}

    /**
     * Replacing the request also changes what getReportExecutionRequestId returns, because the id
     * is read from the held request on each call.
     */
    public void setReportExecutionRequest(ReportExecutionRequest aRequest) {reportExecutionRequest = aRequest;}

    public ReportExecutionRequest getReportExecutionRequest() {return reportExecutionRequest;}
}
