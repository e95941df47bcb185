/*
 * JMS listener for the download step: it unwraps a ReportExecutionRequestMessage from an
 * ObjectMessage and passes it, along with the CRN response stored on it, to
 * reportService.doDownloadStep.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.service.IReportServiceInternal;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class ReportServiceDownloadListener extends AuthenticationAwareMessageListener {


    /**
     * A message that is not an ObjectMessage, or a payload of another type, fails here with
     * ClassCastException.
     */
    public void doMessage(Message aMessage) throws JMSException {
        ObjectMessage objectMessage = (ObjectMessage) aMessage;
        ReportExecutionRequestMessage rerMessage = (ReportExecutionRequestMessage) objectMessage.getObject();
        reportService.doDownloadStep(rerMessage, rerMessage.getCrnReportExecutionResponse());
    }

    private IReportServiceInternal reportService;

    public IReportServiceInternal getReportService() {
        return reportService;
    }

    public void setReportService(IReportServiceInternal reportService) {
        this.reportService = reportService;
    }
}
