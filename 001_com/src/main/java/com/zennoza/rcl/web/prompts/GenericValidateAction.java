/*
 * Struts action that validates one prompt value against the report's custom prompt spec and writes
 * the result directly into the response. It loads the report and its custom prompt XML, then has a
 * CustomPromptXmlParser built on the context's CRN facade validate the named value. A non-null
 * result means the value is valid. When the mapping parameter is "validate" it writes a JS
 * statement defining validationResult; any other parameter gets a JSON object with isValid, value
 * and displayText.
 */
package com.zennoza.rcl.web.prompts;

import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.xml.CustomPromptXmlParser;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONObject;

public class GenericValidateAction extends AbstractRclAction {

	/**
	 * Validates a prompt value against the report's custom prompt spec and writes
	 * the result directly to the response, as JS or as JSON.
	 */
	@Override
	public ActionForward executeAction(IActionContext aContext) {
		GenericValidateForm form = (GenericValidateForm)aContext.getForm();

		Report report = this.getContentManagementService().getReportById(form.getReportId());
		// Assumes the report has a custom prompt association; the chained calls have no null
		// check.
		CustomPrompt customPrompt = report.getCustomPromptAssociation().getCustomPrompt();
		CustomPromptXmlParser customPromptParser = new CustomPromptXmlParser(aContext.getCrnFacade());
		IReportParameterValue paramValue = customPromptParser.validateParameterValue(
				customPrompt.getPromptSpecXml(), 
				form.getPromptName(), 
				form.getPromptValue());
		
		try {
			PrintWriter out = aContext.getResponse().getWriter();
			// equals is called on the mapping parameter, so the mapping must define one.
			if (aContext.getMapping().getParameter().equals("validate")) {
				if (paramValue != null) {
					// escapeJavaScript escapes quotes and backslashes, so the value and display
					// text cannot break out of the single-quoted literals.
					out.println("var validationResult = new ValidationResult(true, '"
						+ StringEscapeUtils.escapeJavaScript(paramValue.getValue()) 
						+ "','" + StringEscapeUtils.escapeJavaScript(paramValue.getDisplayText()) 
						+ "');");
				} else {
					out.println("var validationResult = new ValidationResult(false, null, null);");
				}				
			} else {
				// JSON variant for callers that parse the result instead of evaluating script. The
				// invalid case writes explicit null fields so the same three keys are always
				// present.
				JSONObject result = new JSONObject();
				if (paramValue != null) {
					result.put("isValid", true);
					result.put("value", paramValue.getValue());
					result.put("displayText", paramValue.getDisplayText());					
				} else {
					result.put("isValid", false);
					result.put("value", null);
					result.put("displayText", null);					
				}
				out.println(result.toJSONString());
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// Returning null tells Struts not to forward, because the response body has already been
		// written.
		return null;
	}

}
