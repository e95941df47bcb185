/*
 * Carries an incident report's XML text and its numeric id between the action and the view that
 * serves the XML as a download; reset clears both before Struts fills the form from the next
 * request.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Used to dynamically serve up an XML file for download to the client computer/file system
 */
public class DownloadIncidentReportForm extends AbstractRclForm {

    private String incidentReportXml;
    private Long rerId;

    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
        super.reset(aActionMapping, aHttpServletRequest);
        incidentReportXml = null;
        rerId = null;
    }

    public String getIncidentReportXml() {
        return incidentReportXml;
    }

    public void setIncidentReportXml(String aIncidentReportXml) {
        this.incidentReportXml = aIncidentReportXml;
    }

    public Long getRerId() {
        return rerId;
    }

    public void setRerId(Long aRerId) {
        this.rerId = aRerId;
    }
}
