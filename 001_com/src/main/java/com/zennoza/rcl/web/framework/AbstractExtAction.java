package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.exception.ErrorMessageException;
import com.zennoza.rcl.exception.ExceptionReport;
import com.zennoza.rcl.exception.ValidationMessageException;
import com.zennoza.rcl.security.IRclUser;

import java.io.IOException;

import org.apache.axis.encoding.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

public abstract class AbstractExtAction extends AbstractRclAction {
	private static final Log log = LogFactory.getLog(AbstractExtAction.class);

	@Override
	protected ActionForward executeDelegatedAction(IActionContext aContext) {
		String param = aContext.getMapping().getParameter();
		if (param!=null && param.startsWith("ext.")) {
			// "friendly" exception handling, primarily for ExtJs JSON-based responses
			ActionForward actionForward = null;
			String ajaxParam = aContext.getRequest().getParameter("extAjax");
			boolean isAjax = "true".equals(ajaxParam);
			try {
				actionForward = executeAction(aContext);
			} catch (Throwable e) {
				if (isAjax) {
					log.error("Error occurred during action at [" + aContext.getRequest().getRequestURI() + "]", e);
					aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e.getMessage()));
					return aContext.getMapping().findForward("clientJs");
				} else {
					if (e instanceof ErrorMessageException) {
						if (((ErrorMessageException)e).isLogStackTrace()) {
							// log the full exception stack trace
							log.error("The action at [" + aContext.getRequest().getRequestURI() + "] threw an ErrorMessageException.", e);
						} else {
							// log just enough information to identify the method and point in the code from which this ErrorMessageException was thrown
							if (e.getStackTrace()!=null && e.getStackTrace().length > 0) {
								log.error("The action at [" + aContext.getRequest().getRequestURI() + ":" + e.getStackTrace()[0].toString() + "] threw an ErrorMessageException: " + e.getMessage());
							} else {
								log.error("The action at [" + aContext.getRequest().getRequestURI() + "] threw an ErrorMessageException: " + e.getMessage());
							}
						}
						aContext.getRequest().setAttribute("errorType", "Error");
						aContext.getRequest().setAttribute("errorMessage", e.getMessage());
						return aContext.getMapping().findForward("extExceptionReport");
					} else if (e instanceof ValidationMessageException) {
						aContext.getRequest().setAttribute("errorType", "Validation");
						aContext.getRequest().setAttribute("errorMessage", e.getMessage());
						return aContext.getMapping().findForward("extExceptionReport");
					} else {
						reportErrorOnForward(e, aContext);
						return aContext.getMapping().findForward("extExceptionReport");
					}
				} 
			} finally {
				if (aContext != null) {
					aContext.cleanUp();
				}
			}
			return actionForward;
		} else {
			return executeAction(aContext);
		}
	}

	/**
	 * Writes the given JSON formatted string to the {@link HttpServletResponse}, replacing anything already buffered. Suited to JSON, HTML and general text-based
	 * responses, ideally only with actions handling Ajax requests.
	 * 
	 * @param aJsonAware
	 *            the instance to JSON render
	 * @param aContext
	 *            the {@link IActionContext} instance
	 */
	protected final void writeToResponse(JSONAware aJsonAware, IActionContext aContext) {
		aContext.getResponse().resetBuffer();
		try {
			aContext.getResponse().getWriter().write(aJsonAware.toJSONString());
		} catch (IOException e) {
			log.error("Failed to write [" + aJsonAware.toJSONString() + "] to response.", e);
		}
	}

	/**
	 * @param aT
	 *            throwable which was caught during the creation of an ADF Action's response
	 * @param aRequestUri
	 *            the view that was being used by the user to submit their request
	 * @param aFormJson
	 *            optional string containing the "toString()" details for the actions form
	 * @param aNamespace
	 *            optional users crn namespace
	 * @param aUserName
	 *            optional users crn username
	 * @return the {@link ExceptionReport.Summary} generated from the given parameters
	 */
	private ExceptionReport.Summary createExceptionReportSummary(Throwable aT, String aRequestUri, String aFormJson, String aNamespace, String aUserName) {
		ExceptionReport exceptionReport = new ExceptionReport(aT, aRequestUri, aFormJson, aNamespace, aUserName);
		return new ExceptionReport.Summary(exceptionReport);
	}

	/**
	 * Writes an Exception Report as JSON to the response. Should not be used to report Exceptions when the action is responding with a report.
	 * 
	 * @param t
	 *            throwable which was caught during the creation of an ADF Action's response
	 * @param aContext
	 *            everything else about the outstanding request's context
	 */
	private void reportError(Throwable t, IActionContext aContext) {
		try {
			IRclUser user = aContext.getCurrentUser();
			CrnCredentials crnCredentials = user != null ? user.getCrnCredentials() : null;
			ExceptionReport.Summary exceptionReport = createExceptionReportSummary(t, aContext.getRequest().getRequestURI(), (aContext.getForm() != null ? aContext.getForm().toString() : null),
					(crnCredentials != null ? crnCredentials.getNamespace() : null), (crnCredentials != null ? crnCredentials.getUsername() : null));
			log.error("The action at [" + exceptionReport.getRequestUri() + "] threw an exception.", t);
			writeToResponse(exceptionReport, aContext);
		} catch (Exception e) {
			log.error("The action at [" + aContext.getRequest().getRequestURI() + "] threw an exception.", t);
			log.error("An error occurred while generating an Exception Report.", e);
			writeErrorMessageToResponse("The action at [" + aContext.getRequest().getRequestURI() + "] threw an exception: " + e.getClass().getSimpleName(), aContext);
		}
	}

	/**
	 * Stores a base64 encoded Exception Report as the "exceptionReport" request attribute, for use by the page being forwarded to.
	 * 
	 * @param t
	 *            throwable which was caught during the creation of an ADF Action's response
	 * @param aContext
	 *            everything else about the outstanding request's context
	 */
	private void reportErrorOnForward(Throwable t, IActionContext aContext) {
		try {
			IRclUser user = aContext.getCurrentUser();
			CrnCredentials crnCredentials = user != null ? user.getCrnCredentials() : null;
			ExceptionReport.Summary exceptionReport = createExceptionReportSummary(t, aContext.getRequest().getRequestURI(), (aContext.getForm() != null ? aContext.getForm().toString() : null),
					(crnCredentials != null ? crnCredentials.getNamespace() : null), (crnCredentials != null ? crnCredentials.getUsername() : null));
			log.error("The action at [" + exceptionReport.getRequestUri() + "] threw an exception.", t);
			aContext.getRequest().setAttribute("exceptionReport", Base64.encode(exceptionReport.toJSONString().getBytes()));
		} catch (Exception e) {
			log.error("The action at [" + aContext.getRequest().getRequestURI() + "] threw an exception.", t);
			log.error("An error occurred while generating an Exception Report.", e);
			writeErrorMessageToResponse("The action at [" + aContext.getRequest().getRequestURI() + "] threw an exception: " + e.getClass().getSimpleName(), aContext);
		}
	}

	/**
	 * Writes the given aErrorMessage out as a JSON message, for example "{'errorMessage': 'something bad happened'}", to the {@link HttpServletResponse}.
	 * 
	 * @param aErrorMessage
	 *            the exception or error message
	 * @param aContext
	 *            the IActionContext instance
	 */
	private void writeErrorMessageToResponse(String aErrorMessage, IActionContext aContext) {
		aContext.getResponse().resetBuffer();
		JSONObject errorMessageObject = new JSONObject();
		errorMessageObject.put("errorMessage", aErrorMessage);
		try {
			aContext.getResponse().getWriter().write(errorMessageObject.toJSONString());
		} catch (IOException e) {
			log.error("Failed to write [" + errorMessageObject.toJSONString() + "] to response.", e);
		}
	}

	private void writeValidationMessageToResponse(String aValidationMessage, IActionContext aContext) {
		aContext.getResponse().resetBuffer();
		JSONObject validationMessageObject = new JSONObject();
		validationMessageObject.put("validationMessage", aValidationMessage);
		try {
			aContext.getResponse().getWriter().write(validationMessageObject.toJSONString());
		} catch (IOException e) {
			log.error("Failed to write [" + validationMessageObject.toJSONString() + "] to response.", e);
		}
	}

	public String buildExtErrorMessage(Exception e) {
		JSONObject result = new JSONObject();
		result.put("success", Boolean.FALSE);
		result.put("errorMessage", e.getClass().getName() + ":" + e.getMessage());

		return result.toJSONString();
	}

	public String buildExtErrorMessage(String errString) {
		JSONObject result = new JSONObject();
		result.put("success", Boolean.FALSE);
		result.put("errorMessage", errString);

		return result.toJSONString();
	}

	public String buildExtSuccessMessage() {
		JSONObject result = new JSONObject();
		result.put("success", Boolean.TRUE);

		return result.toJSONString();
	}

	public String buildExtTimeoutMessage() {
		JSONObject result = new JSONObject();
		result.put("success", Boolean.FALSE);
		result.put("errorMessage", "ADF session timed out, you must login again.");
		result.put("timeout", Boolean.TRUE);

		return result.toJSONString();
	}
}
