package com.zennoza.rcl.web.prompts;

import com.zennoza.rcl.web.framework.AbstractRclForm;

/**
 * Carries the report id, prompt name and candidate value for GenericValidateAction. All three come
 * from request parameters.
 */
public class GenericValidateForm extends AbstractRclForm {
	
	private Long reportId;
	private String promptName;
	private String promptValue;

	/**
	 * @return the reportId
	 */
	public Long getReportId() {
		return reportId;
	}

	/**
	 * @param aReportId the reportId to set
	 */
	public void setReportId(Long aReportId) {
		reportId = aReportId;
	}

	/**
	 * @return the promptName
	 */
	public String getPromptName() {
		return promptName;
	}

	/**
	 * @param aPromptName the promptName to set
	 */
	public void setPromptName(String aPromptName) {
		promptName = aPromptName;
	}

	/**
	 * @return the promptValue
	 */
	public String getPromptValue() {
		return promptValue;
	}

	/**
	 * @param aPromptValue the promptValue to set
	 */
	public void setPromptValue(String aPromptValue) {
		promptValue = aPromptValue;
	}
}
