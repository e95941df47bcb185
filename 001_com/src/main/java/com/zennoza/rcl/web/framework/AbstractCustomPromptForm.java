/*
 * Holds a nullable view-gesture string on top of the base form, cleared on every reset so a reused
 * form never keeps an earlier request's value.
 */
package com.zennoza.rcl.web.framework;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public abstract class AbstractCustomPromptForm extends AbstractRclForm {
	/** details about the chosen 'view gesture' */
	private String viewGesture;

	@Override
	public void reset(ActionMapping aActionMapping, HttpServletRequest aRequest) {
		// The base reset runs first so inherited fields are cleared as well.
		super.reset(aActionMapping, aRequest);
		viewGesture = null;
	}

	public String getViewGesture() {
		return viewGesture;
	}

	public void setViewGesture(final String aViewGesture) {
		viewGesture = aViewGesture;
	}
}
