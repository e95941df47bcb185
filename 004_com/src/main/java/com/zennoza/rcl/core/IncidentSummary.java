/*
 * Flat holder for one incident summary: id, user logon, date, a type string, error message and
 * rerId. Unlike Incident, it has a public no-arg constructor and public setters for every field,
 * and it carries no report XML. It has no equals or hashCode, so two summaries compare by
 * identity.
 */
package com.zennoza.rcl.core;

import java.util.Date;

/**
 * A summary of an Incident.
 */
public class IncidentSummary {

    /**
     * Package-private, so other classes in this package can read and write these fields directly
     * without the setters.
     */
    Long id;
    String userLogon;
    Date date;
    String type;
    String errorMessage;
    Long rerId;

    public IncidentSummary() {
    }

    public IncidentSummary(Long anId, String aUserLogon, Date aDate, String aType, String anErrorMessage, Long aRerId) {
        this.id = anId;
        this.userLogon = aUserLogon;
        this.date = aDate;
        this.type = aType;
        this.errorMessage = anErrorMessage;
        this.rerId = aRerId;

    }

    public Long getId() {
        return id;
    }

    public void setId(Long anId) {
        this.id = anId;
    }

    public String getUserLogon() {
        return userLogon;
    }

    public void setUserLogon(String aLogon) {
        this.userLogon = aLogon;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date aDate) {
        this.date = aDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String aType) {
        this.type = aType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String anErrorMessage) {
        this.errorMessage = anErrorMessage;
    }

    public Long getRerId() {
        return rerId;
    }

    public void setRerId(Long aRerId) {
        this.rerId = aRerId;
    }
}
