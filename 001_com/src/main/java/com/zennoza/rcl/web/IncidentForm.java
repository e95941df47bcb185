/*
 * Carries one incident's fields between IncidentAction and the "display" view: the stored incident
 * id or RER id, the user's logon, a date, the report XML and an error message. IncidentAction
 * fills these from a failed RER, from a saved Incident, or with an error text when a download
 * fails. The download modes read incidentId and rerId back from this form.
 */
package com.zennoza.rcl.web;

import java.util.Date;

import org.apache.struts.action.ActionForm;

public class IncidentForm extends ActionForm{

    /**
     * Set after an incident is saved, and read by the "download" mode to fetch it again.
     */
    private Long incidentId;
    /**
     * May be filled from a request attribute rather than from the request's own parameters, as
     * IncidentAction does in "createIncident".
     */
    private Long rerId;
    private String userLogon; 
    private Date date;
    private String incidentReportXml;
    private String errorMessage;

    public IncidentForm() {
        super();
    }

    public Long getIncidentId() {
        return incidentId;
    }

    public void setIncidentId(Long aIncidentId) {
        incidentId = aIncidentId;
    }

    public String getUserLogon() {
        return userLogon;
    }

    public void setUserLogon(String aUserLogon) {
        userLogon = aUserLogon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date aDate) {
        date = aDate;
    }

    public String getIncidentReportXml() {
        return incidentReportXml;
    }

    public void setIncidentReportXml(String aIncidentReportXml) {
        incidentReportXml = aIncidentReportXml;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String aErrorMessage) {
        errorMessage = aErrorMessage;
    }

    public Long getRerId() {
        return rerId;
    }

    public void setRerId(Long aRerId) {
        rerId = aRerId;
    }
}
