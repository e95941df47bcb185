/*
 * Extends the destination form with the SMTP settings of an email destination and the list of
 * allowed email domains. setValuesFromDestination fills these from the destination's named
 * properties and from the supplied domain collection. getJsonDestinationData then appends them to
 * the base JSON, so the inherited getJsonDestination returns both sets of keys. validDomains is
 * iterated without a null check, so it must be set before the JSON is built, through
 * setValuesFromDestination, setValidDomains or setValidEmailDomains.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.EmailDomain;
import com.zennoza.rcl.delivery.ReportOutputDestination;

import java.util.Collection;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageEmailDestinationForm extends ManageDestinationsForm {

	private String emailHost;
	private String emailUserId;
	private String emailPassword;
	private String validateEmailPassword;
	private String emailFrom;
	private Collection validDomains;
	private String[] selectedValidDomains;
	private String port;
	private boolean isSsl;

	public ManageEmailDestinationForm() {
	}

	/**
	 * Clears only the email-specific fields and does not call the base reset. selectedValidDomains
	 * becomes an empty array, not null.
	 */
	public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
		emailHost = null;
		emailUserId = null;
		emailPassword = null;
		emailFrom = null;
		port = null;
		isSsl = false;
		selectedValidDomains = new String[0];
	}

	/**
	 * Struts reset for HTTP requests: clears the base fields first, then casts the request to
	 * reach the ServletRequest overload, which clears the email fields.
	 */
	public void reset(ActionMapping aActionMapping, HttpServletRequest aRequest) {
		super.reset(aActionMapping, aRequest);
		reset(aActionMapping, (ServletRequest) aRequest);
	}

	public String getEmailHost() {
		return emailHost;
	}

	public void setEmailHost(String aEmailHost) {
		this.emailHost = aEmailHost;
	}

	public String getEmailUserId() {
		return emailUserId;
	}

	public void setEmailUserId(String aEmailUserId) {
		this.emailUserId = aEmailUserId;
	}

	public String getEmailPassword() {
		return emailPassword;
	}

	public void setEmailPassword(String aEmailPassword) {
		this.emailPassword = aEmailPassword;
	}

	public String getValidateEmailPassword() {
		return validateEmailPassword;
	}

	public void setValidateEmailPassword(String aValidateEmailPassword) {
		this.validateEmailPassword = aValidateEmailPassword;
	}

	public String getEmailFrom() {
		return emailFrom;
	}

	public void setEmailFrom(String aEmailFrom) {
		this.emailFrom = aEmailFrom;
	}
	
	public Collection getValidDomains() {
		return validDomains;
	}
	
	public void setValidDomains(Collection aValidDomains) {
		this.validDomains = aValidDomains;
	}

	public String[] getSelectedValidDomains() {
		return selectedValidDomains;
	}
	
	public void setSelectedValidDomains(String[] aSelectedValidDomains) {
		this.selectedValidDomains = aSelectedValidDomains;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String aPort) {
		this.port = aPort;
	}

	public boolean isSsl() {
		return isSsl;
	}

	public void setSsl(boolean isSsl) {
		this.isSsl = isSsl;
	}
	
	/**
	 * Same effect as setValidDomains.
	 */
	public void setValidEmailDomains(Collection aValidEmailDomains){
		this.setValidDomains(aValidEmailDomains);
	}
		
	public JSONObject getJsonDestinationData() {
		JSONObject result = super.getJsonDestinationData();
		
		// ssl is written as a boolean value, while port stays the string it was stored as.
		result.put("emailHost", emailHost);
		result.put("emailUserId", emailUserId);
		result.put("emailFrom", emailFrom);
		result.put("port", port);
		result.put("ssl", isSsl);
		
		// Each EmailDomain becomes an object with a single domainName key, so the client receives
		// objects, not bare strings.
		JSONArray jsonValidDomains = new JSONArray();
		for (Object validDomain : validDomains) {
			EmailDomain curDomain = (EmailDomain) validDomain;
			JSONObject domainJson = new JSONObject();
			domainJson.put("domainName", curDomain.getDomain());
			jsonValidDomains.add(domainJson);
		}
		result.put("validDomains", jsonValidDomains);
		
		// Selected domains are sent as bare strings, in array order. A null array yields an empty
		// JSON array.
		JSONArray jsonSelectedValidDomains = new JSONArray();
		if (selectedValidDomains != null) {
			for (int count = 0; count < selectedValidDomains.length; count++) {
				String curValidDomain = selectedValidDomains[count];
				jsonSelectedValidDomains.add(curValidDomain);				
			}
		}
		result.put("selectedValidDomains", jsonSelectedValidDomains);
		
		return result;
	}
	
	/**
	 * The password is set to an empty string rather than copied from the destination. ssl is
	 * parsed with Boolean.parseBoolean, so a missing property or any value other than "true"
	 * (ignoring case) gives false. deliveryMethod is fixed to "email" whatever the agent class is.
	 */
	public void setValuesFromDestination(final ReportOutputDestination aDestination, final Collection aValidEmailDomains) {
		super.setValuesFromDestination(aDestination, aValidEmailDomains);
		this.setValidDomains(aValidEmailDomains);
		setEmailHost(aDestination.getPropertyValue("hostName"));
		setEmailUserId(aDestination.getPropertyValue("userId"));
		setEmailPassword("");
		setEmailFrom(aDestination.getPropertyValue("emailFrom"));
		setSsl(Boolean.parseBoolean(aDestination.getPropertyValue("ssl")));
		setPort(aDestination.getPropertyValue("port"));
		setDeliveryMethod("email");
	}
}
