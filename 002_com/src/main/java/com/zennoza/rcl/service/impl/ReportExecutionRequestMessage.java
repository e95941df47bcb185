/*
 * Message payload that carries a ReportExecutionRequestInfo fixed at construction, together with a
 * CRN execution response that is filled in later through a setter. The request id is not stored
 * separately; it is read from the wrapped info on each call.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

/**
 * Wraps a ReportExecutionRequestInfo pojo into a message payload.
 */
public class ReportExecutionRequestMessage extends AbstractRclMessagePayload {

    public ReportExecutionRequestMessage(ReportExecutionRequestInfo aRerInfo) {
        this.rerInfo = aRerInfo;
    }

    /**
     * Delegates to the wrapped info, so the id reflects that object's current state.
     */
    public Long getRequestId() {
        return rerInfo.getRerId();
    }

    private ReportExecutionRequestInfo rerInfo;

    public ReportExecutionRequestInfo getRerInfo() {
        return rerInfo;
    }

    /**
     * Set after the execute step so that the download listener can pass this response to
     * doDownloadStep along with the message.
     */
    public void setCrnReportExecutionResponse(AbstractCrnReportExecutionResponse aCrnReportExecutionResponse) {
        this.crnReportExecutionResponse = aCrnReportExecutionResponse;
    }

    public AbstractCrnReportExecutionResponse getCrnReportExecutionResponse() {
        return crnReportExecutionResponse;
    }

    private AbstractCrnReportExecutionResponse crnReportExecutionResponse;

}
