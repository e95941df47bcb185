package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Carries the node to run and the requested output format name.
 */
public class ExecuteImmediateForm  extends AbstractRclForm {
	private Long nodeId;
	private String format;
	
	/** 
	 * 
	 * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
		// Both fields are cleared so a reused form instance never keeps values from an earlier
		// request.
		super.reset(aMapping, aRequest);
		nodeId = null;
		format = null;
	}
	
	/**
	 * @return the node id
	 */
	public Long getNodeId() {
		return nodeId;
	}
	/**
	 * @param aId the node id to set
	 */
	public void setNodeId(Long aId) {
		nodeId = aId;
	}
	
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @param aFormat the format to set
	 */
	public void setFormat(String aFormat) {
		this.format = aFormat;
	}
	
	/**
	 * @return the output format, HTML if the format name is not recognised
	 */
	public OutputFormatEnum getOutputFormatEnum() {
		OutputFormatEnum formatEnum = OutputFormatEnum.parseFromName(format);
		
		// If parseFromName returns null, HTML is used, so a missing or unknown format name never
		// stops the run.
		return (formatEnum != null) ? formatEnum : OutputFormatEnum.HTML;
	}
}
