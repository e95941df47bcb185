/*
 * Records one failure: the user logon, when it happened, an error message and an incident report
 * XML. The shorter constructors chain down, filling in "Unknown Exception" as the message and new
 * Date() as the date. The id and most setters are private, so only the error message can be
 * changed through public methods. equals and hashCode use every field except id.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.Date;

public class Incident implements Serializable {

    protected Long id;
    protected String userLogon;
    protected Date date;
    protected String incidentReportXml;
    protected String errorMessage;

    /**
     * Leaves every field null; equals and hashCode on such an instance throw NullPointerException.
     */
    private Incident() {}

    public Incident(String aUserLogon, String aIncidentReportXml) {
        this(aUserLogon, "Unknown Exception", aIncidentReportXml );
    }

    public Incident(String aUserLogon, String aErrorMessage, String aIncidentReportXml) {
        this(aUserLogon, aErrorMessage, aIncidentReportXml, new Date());
    }

    public Incident(String aUserLogon, String aErrorMessage, String aIncidentReportXml, Date aDate) {
        userLogon = aUserLogon;
        errorMessage = aErrorMessage;
        incidentReportXml = aIncidentReportXml;
        date = aDate;
    }

    public Long getId() {
        return id;
    }

    private void setId(Long aId) {
        id = aId;
    }

    public String getUserLogon() {
        return userLogon;
    }

    private void setUserLogon(String aUserLogon) {
        this.userLogon = aUserLogon;
    }

    public Date getDate() {
        return date;
    }

    private void setDate(Date aDate) {
        this.date = aDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String aErrorMessage) {
        this.errorMessage = aErrorMessage;
    }

    public String getIncidentReportXml() {
		return incidentReportXml;
	}

	private void setIncidentReportXml(String aIncidentReportXml) {
		this.incidentReportXml = aIncidentReportXml;
	}

	public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Incident)) return false;

        final Incident incident = (Incident) o;

        // Id is left out, so two incidents stored under different ids can still be equal; a null
        // field on this side throws.
        if (!date.equals(incident.date)) return false;
        if (!errorMessage.equals(incident.errorMessage)) return false;
        if (!incidentReportXml.equals(incident.incidentReportXml)) return false;
        if (!userLogon.equals(incident.userLogon)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        // Uses the same four fields as equals, combined with multiplier 31, so equal incidents
        // hash alike.
        result = userLogon.hashCode();
        result = 31 * result + date.hashCode();
        result = 31 * result + incidentReportXml.hashCode();
        result = 31 * result + errorMessage.hashCode();
        return result;
    }
}
