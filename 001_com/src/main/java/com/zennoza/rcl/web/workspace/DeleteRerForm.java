/*
 * Struts form that carries the ids of the requests to delete.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class DeleteRerForm extends AbstractRclForm {
	private Long[] rerIds;

	@Override
	public void reset(ActionMapping aMapping, HttpServletRequest aRequest){
		super.reset(aMapping,aRequest);
		// Clearing the ids on reset means that a request which sends no ids yields null, not ids
		// left over from an earlier request on a reused form instance.
		rerIds = null;
	}

	public Long[] getRerIds(){
		return rerIds;
	}

	public void setRerIds(Long[] aRerIds){
		rerIds = aRerIds;
	}
}
