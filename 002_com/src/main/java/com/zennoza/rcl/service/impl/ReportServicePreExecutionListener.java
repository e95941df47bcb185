package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.service.IReportServiceInternal;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * pre-execution jms listener imlpementation that is responsible for 
 * kicking off pre-execution processing for a given RER.
 * 
 */
public class ReportServicePreExecutionListener extends AuthenticationAwareMessageListener {

    private IReportServiceInternal reportService;

    /**
     * receives the jms serializable message from jms and kicks off the report service to 
     * do the harder work
     * 
     * @param aMessage
     */
    @Override
    public void doMessage(Message aMessage) throws JMSException {
        //pull back the java.io.Serializable object containing the necessary information 
        // about the report execution request we need to process
        ObjectMessage objectMessage = (ObjectMessage) aMessage;
        ReportExecutionRequestMessage rerMessage = (ReportExecutionRequestMessage) objectMessage.getObject();
        
        reportService.doPreExecuteStep(rerMessage);
    }

    public IReportServiceInternal getReportService() {
        return reportService;
    }

    public void setReportService(IReportServiceInternal aReportService) {
        reportService = aReportService;
    }

}
