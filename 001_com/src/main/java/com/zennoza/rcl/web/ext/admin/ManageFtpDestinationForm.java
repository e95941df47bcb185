/*
 * Form for an FTP report-delivery destination, adding host, user, password, port and path fields
 * to the shared destination form. setValuesFromDestination loads these fields from a
 * ReportOutputDestination's named properties. getJsonDestinationData returns them to the client on
 * top of the parent's data, leaving both password fields out.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.Collection;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONObject;

public class ManageFtpDestinationForm extends ManageDestinationsForm {

    private String ftpHost;
    private String ftpUserId;
    private String ftpPassword;
    /**
     * Confirmation copy of the password as entered; it is never put into the JSON sent to the
     * client.
     */
    private String validateFtpPassword;
    private String ftpPort;
    private String ftpPath;

    /**
     * Clears the FTP connection fields so one request's values do not carry into the next.
     */
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {

        ftpHost = null;
        ftpUserId = null;
        ftpPassword = null;
        ftpPort = null;
        ftpPath = null;
        
    }
    
    public String getFtpHost () {
        return ftpHost;
    }
    
    public void setFtpHost (String aFtpHost) {
        ftpHost = aFtpHost;
    }

    public String getFtpUserId () {
        return ftpUserId;
    }
    
    public void setFtpUserId (String aFtpUserId) {
        ftpUserId = aFtpUserId;
    }
    
    public String getFtpPassword () {
        return ftpPassword;
    }
    
    public void setFtpPassword (String aFtpPassword) {
        ftpPassword = aFtpPassword;
    }
    
    public String getValidateFtpPassword() {
        return validateFtpPassword;
    }

    public void setValidateFtpPassword(String aValidateFtpPassword) {
        validateFtpPassword = aValidateFtpPassword;
    }
    
    public String getFtpPort () {
        return ftpPort;
    }
    
    public void setFtpPort (String aFtpPort) {
        ftpPort = aFtpPort;
    }
    
    public String getFtpPath () {
        return ftpPath;
    }
    
    public void setFtpPath (String aFtpPath) {
        ftpPath = aFtpPath;
    }
    
    /**
     * Adds the host, user id, port and path to the parent's JSON object; neither password field is
     * added, so a stored password does not reach the client.
     */
    public JSONObject getJsonDestinationData() {
    	JSONObject result = super.getJsonDestinationData();
    	
        result.put("ftpHost", ftpHost);
        result.put("ftpUserId", ftpUserId);
        result.put("ftpPort", ftpPort);
        result.put("ftpPath", ftpPath);
        
        return result;
    }
    
    public void setValuesFromDestination(ReportOutputDestination aDestination,
                                         Collection aValidEmailDomains) {
    	// The parent fills the shared fields first, then the delivery method is set to ftp
    	// whatever the parent chose.
    	super.setValuesFromDestination(aDestination, aValidEmailDomains);
    	
    	setDeliveryMethod("ftp");
    	
    	// fill in the FTP fields from the destination properties; the password is never sent back
    	setFtpHost(aDestination.getPropertyValue("hostName"));
    	setFtpPort(aDestination.getPropertyValue("port"));
    	setFtpUserId(aDestination.getPropertyValue("userId"));
    	setFtpPassword("");
    	setFtpPath(aDestination.getPropertyValue("directoryPath"));
    }
}
