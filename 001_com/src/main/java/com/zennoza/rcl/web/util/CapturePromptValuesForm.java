/*
 * Carries the string properties for a prompt-capture page: the report search path, three action
 * values, the parameters XML, a parser error message, an rei XML value, tracking data and a
 * browser endpoint. Most members only get and set their field. getJsUrlEncodedReportSearchPath
 * derives a URL-encoded, script-escaped form of the search path. getCrnSettingsAndCredentials lets
 * credentials set directly on this form take precedence over those inherited from the base form.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.web.framework.AbstractCredentialsAndSettingsForm;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CapturePromptValuesForm extends AbstractCredentialsAndSettingsForm {

	private static final Log log = LogFactory.getLog(CapturePromptValuesForm.class);
	
	private String crnBrowserEndPoint;
	/**
	 * When set, this value replaces the base form's credentials in getCrnSettingsAndCredentials;
	 * while it is null, the inherited value is used.
	 */
	private CrnSettingsAndCredentials crnSettingsAndCredentials;
	private String reportSearchPath;
	private String actionWhenDone;
	private String actionWhenCancelled;
	private String actionWhenNoReportParameters;
	private String parametersXml;
	private String xmlParserErrorMsg;
	private String reiXml;
	private String trackingInfo;
	
	public CapturePromptValuesForm() {
	}
	
	public String getReportSearchPath() {
		return reportSearchPath;
	}
	public void setReportSearchPath(String aReportSearchPath) {
		this.reportSearchPath = aReportSearchPath;
	}
	
	public String getActionWhenDone() {
		return actionWhenDone;
	}
	public void setActionWhenDone(String aActionWhenDone) {
		this.actionWhenDone = aActionWhenDone;
	}
	
	public String getActionWhenCancelled() {
		return actionWhenCancelled;
	}
	public void setActionWhenCancelled(String aActionWhenCancelled) {
		this.actionWhenCancelled = aActionWhenCancelled;
	}
	
	public String getActionWhenNoReportParameters() {
		return actionWhenNoReportParameters;
	}
	public void setActionWhenNoReportParameters(String aActionWhenNoReportParameters) {
		this.actionWhenNoReportParameters = aActionWhenNoReportParameters;
	}
	
	/**
	 * URL-encodes the search path as UTF-8, then escapes the result for a JavaScript string
	 * literal. For example, "a b/c" becomes "a+b%2Fc": the space turns into '+' and the slash into
	 * %2F.
	 */
	public String getJsUrlEncodedReportSearchPath() {
		try {
			return StringEscapeUtils.escapeJavaScript(URLEncoder.encode(this.reportSearchPath,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
	}

	public String getParametersXml() {
		return parametersXml;
	}
	public void setParametersXml(String aParametersXml) {
		this.parametersXml = aParametersXml;
	}
	
	public String getXmlParserErrorMsg() {
		return xmlParserErrorMsg;
	}
	public void setXmlParserErrorMsg(String aXmlParserErrorMsg) {
		this.xmlParserErrorMsg = aXmlParserErrorMsg;
	}

	public String getTrackingInfo() {
		return trackingInfo;
	}
	public void setTrackingInfo(String aTrackingInfo) {
		this.trackingInfo = aTrackingInfo;
	}

	public String getReiXml() {
		return reiXml;
	}
	public void setReiXml(String aReiXml) {
		this.reiXml = aReiXml;
	}

	public String getCrnBrowserEndPoint() {
		return crnBrowserEndPoint;
	}

	public void setCrnBrowserEndPoint(String aCrnBrowserEndPoint) {
		this.crnBrowserEndPoint = aCrnBrowserEndPoint;
	}

	/**
	 * Returns the credentials set on this form when present, otherwise whatever the base form
	 * supplies.
	 */
	@Override
	public CrnSettingsAndCredentials getCrnSettingsAndCredentials() {
		
		if (this.crnSettingsAndCredentials != null) {
			return this.crnSettingsAndCredentials;
		} else {
			return super.getCrnSettingsAndCredentials();
		}
	}

	public void setCrnSettingsAndCredentials(CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
		this.crnSettingsAndCredentials = aCrnSettingsAndCredentials;
	}
}
