/*
 * JMS listener for the execute step: it unwraps a ReportExecutionRequestMessage from an
 * ObjectMessage and passes it to reportService.doExecuteStep.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.service.IReportServiceInternal;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

public class ReportServiceExecutionListener extends AuthenticationAwareMessageListener {


    /**
     * Both casts assume the sender queued an ObjectMessage that wraps a
     * ReportExecutionRequestMessage; anything else throws ClassCastException.
     */
    public void doMessage(Message aMessage) throws JMSException {
        ObjectMessage objectMessage = (ObjectMessage) aMessage;
        ReportExecutionRequestMessage rerMessage = (ReportExecutionRequestMessage) objectMessage.getObject();
        reportService.doExecuteStep(rerMessage);
    }

    private IReportServiceInternal reportService;

    public IReportServiceInternal getReportService() {
        return reportService;
    }

    public void setReportService(IReportServiceInternal reportService) {
        this.reportService = reportService;
    }
}
