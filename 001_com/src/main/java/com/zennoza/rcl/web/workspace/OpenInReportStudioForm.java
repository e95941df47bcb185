package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Request fields for OpenInReportStudioAction. nodeId and nodeType drive the node lookup, and
 * rerId and specType are read only by the "save" mapping.
 */
public class OpenInReportStudioForm extends AbstractRclForm {

	private Long nodeId;
	/**
	 * Holds a ContentNodeTypeEnum value, which the action parses through intValue().
	 */
	private Long nodeType;
	private String reportStudioUrl;
	private Long rerId;
	private String specType;

	/**
	 * Clears every field so values from an earlier request cannot leak into one that omits them.
	 */
	@Override
	public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
		super.reset(aMapping, aRequest);
		this.nodeId = null;
		this.nodeType = null;
		this.reportStudioUrl = null;
		this.rerId = null;
		this.specType = null;
	}


	/**
	 * @return the nodeId
	 */
	public Long getNodeId() {
		return nodeId;
	}

	/**
	 * @param aNodeId the nodeId to set
	 */
	public void setNodeId(Long aNodeId) {
		this.nodeId = aNodeId;
	}

	/**
	 * @return the id of the ReportExecutionRequest
	 */
	public Long getRerId() {
		return rerId;
	}

	/**
	 * @param aRerId the id of the ReportExecutionRequest to set
	 */
	public void setRerId(Long aRerId) {
		this.rerId = aRerId;
	}

	/**
	 * @return the specType (can be either "original" or "modified")
	 */
	public String getSpecType() {
		return specType;
	}

	/**
	 * @param aSpectype the specType to set (can be either "original" or "modified")
	 */
	public void setSpecType(String aSpectype) {
		this.specType = aSpectype;
	}


	/**
	 * @return the nodeType
	 */
	public Long getNodeType() {
		return nodeType;
	}

	/**
	 * @param aNodeType the nodeType to set
	 */
	public void setNodeType(Long aNodeType) {
		this.nodeType = aNodeType;
	}

	/**
	 * @return the reportStudioUrl
	 */
	public String getReportStudioUrl() {
		return reportStudioUrl;
	}

	/**
	 * @param aReportStudioUrl the reportStudioUrl to set
	 */
	public void setReportStudioUrl(String aReportStudioUrl) {
		this.reportStudioUrl = aReportStudioUrl;
	}

}
