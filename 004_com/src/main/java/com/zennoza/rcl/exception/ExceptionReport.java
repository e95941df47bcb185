package com.zennoza.rcl.exception;

import java.util.Date;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * An exception together with the request it interrupted: the request URI, the form's contents and
 * the user's namespace and name.
 */
public class ExceptionReport
{
	private Throwable throwable;
	private String requestUri;
	private String formJson;
	private String namespace;
	private String userName;
	private Date time = new Date();

	public ExceptionReport(Throwable aThrowable, String aRequestUri, String aFormJson, String aNamespace, String aUserName)
	{
		throwable = aThrowable;
		requestUri = aRequestUri;
		formJson = aFormJson;
		namespace = aNamespace;
		userName = aUserName;
	}

	/**
	 * The report as a JSON object: the request context, the exception's class and message and its
	 * stack trace.
	 */
	public static class Summary implements JSONAware
	{
		private ExceptionReport report;

		public Summary(ExceptionReport aReport)
		{
			report = aReport;
		}

		public String getRequestUri()
		{
			return report.requestUri;
		}

		public String toJSONString()
		{
			JSONObject json = new JSONObject();
			json.put("requestUri", report.requestUri);
			json.put("form", report.formJson);
			json.put("namespace", report.namespace);
			json.put("userName", report.userName);
			json.put("time", report.time.getTime());
			json.put("exception", report.throwable.getClass().getName());
			json.put("message", report.throwable.getMessage());
			json.put("stackTrace", ExceptionUtils.getFullStackTrace(report.throwable));
			return json.toJSONString();
		}
	}
}
