package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Iterator;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Stores one ReportExecutionRequestError per execution failure of the request, all inside one
 * transaction.
 */
class ReportService$12 implements TransactionCallback {


public Object doInTransaction(TransactionStatus aStatus) {
    try {
        ReportService.log.debug("creating ReportExecutionRequestError for rerId [" + this.rerInfo.getRerId() + "] number of errors [" + this.crnRequest.getNumberOfErrors()
                + "]");
        // Errors are numbered from 1 in iteration order, e.g. three failures are saved as 1, 2 and
        // 3.
        int errorNumber = 0;
        for (Iterator it = crnRequest.getExecutionFailures().iterator(); it.hasNext();) {
            Throwable throwable = (Throwable) it.next();
            errorNumber++;
            ReportExecutionRequestError rerError = new ReportExecutionRequestError(rerInfo.getRerId(), errorNumber, IncidentReport.getExceptionText(throwable));
            reportService.reportExecutionRequestErrorDao.save(rerError);
        }
        return null;
    } catch (Exception e) {
        ReportService.log.error("exception occurred [" + e.getMessage() + "]", e);
        throw new RuntimeException(e);
    }
}

final ReportExecutionRequestInfo rerInfo;
final CrnReportExecutionRequest crnRequest;
final ReportService reportService;



    ReportService$12(ReportService reportService, ReportExecutionRequestInfo rerInfo, CrnReportExecutionRequest crnRequest) {
        this.reportService = reportService;
        this.rerInfo = rerInfo;
        this.crnRequest = crnRequest;
    }
}
