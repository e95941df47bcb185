/*
 * Carries the state of one wait-for-report page: the request id, its last seen status, a
 * Base64-encoded done-target, a redirect flag, a tab id and a recheck interval. reset clears only
 * rerId and status and restores the interval, so actionWhenDone, redirect and tabId keep earlier
 * values unless the request supplies new ones. encodeActionWhenDoneValue produces the value stored
 * in actionWhenDone, and getDecodedActionWhenDone reverses it. equals and hashCode both use all
 * six fields.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.commons.codec.binary.Base64;
import org.apache.struts.action.ActionMapping;

public class WaitOnPendingRerForm extends AbstractRclForm {

	/**
	 * Initial and reset value of recheckFrequency.
	 */
	private static final int DEFAULT_RECHECK_FREQUENCY = 3000;

	private Long rerId;
	private ReportExecutionStatusEnum status;
	private String actionWhenDone;
	private boolean redirect = false;
	private String tabId;
	private int recheckFrequency = DEFAULT_RECHECK_FREQUENCY;

	@Override
	public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
		super.reset(aActionMapping, aServletRequest);
		rerId = null;
		status = null;
		recheckFrequency = DEFAULT_RECHECK_FREQUENCY;
	}

	public Long getRerId() {
		return rerId;
	}
	public void setRerId(Long aRerId) {
		rerId = aRerId;
	}
	public ReportExecutionStatusEnum getStatus() {
		return status;
	}
	public void setStatus(ReportExecutionStatusEnum aStatus) {
		status = aStatus;
	}
	public String getActionWhenDone() {
		return actionWhenDone;
	}
	public void setActionWhenDone(String aActionWhenDone) {
		actionWhenDone = aActionWhenDone;
	}
	public static String encodeActionWhenDoneValue(String aActionWhenDone) {
		// Uses the platform default charset both to get and to build the bytes; for example "/a"
		// encodes to "L2E=". A null argument throws NullPointerException.
		return new String(Base64.encodeBase64(aActionWhenDone.getBytes()));
	}
	public String getDecodedActionWhenDone() {
		// Throws NullPointerException while actionWhenDone is null.
		return new String(Base64.decodeBase64(actionWhenDone.getBytes()));
	}
	public String getTabId() {
		return tabId;
	}
	public void setTabId(String aTabId) {
		tabId = aTabId;
	}
	public boolean isRedirect() {
		return redirect;
	}
	public void setRedirect(boolean aRedirect) {
		redirect = aRedirect;
	}
	public int getRecheckFrequency() {
		return recheckFrequency;
	}
	public void setRecheckFrequency(int aRecheckFrequency) {
		recheckFrequency = aRecheckFrequency;
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) return true;
		if (anObject == null || getClass() != anObject.getClass()) return false;

		WaitOnPendingRerForm that = (WaitOnPendingRerForm) anObject;

		if (redirect != that.redirect) return false;
		// Each object field is compared null-safely: two nulls match, and a null against a value
		// does not.
		if (actionWhenDone != null ? !actionWhenDone.equals(that.actionWhenDone) : that.actionWhenDone != null)
			return false;
		if (rerId != null ? !rerId.equals(that.rerId) : that.rerId != null) return false;
		if (status != null ? !status.equals(that.status) : that.status != null) return false;
		if (tabId != null ? !tabId.equals(that.tabId) : that.tabId != null) return false;
		if (recheckFrequency != that.recheckFrequency) return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		result = (rerId != null ? rerId.hashCode() : 0);
		result = 31 * result + (status != null ? status.hashCode() : 0);
		result = 31 * result + (actionWhenDone != null ? actionWhenDone.hashCode() : 0);
		// redirect adds 1 or 0 to the 31-multiplied chain; hashing the same fields equals compares
		// keeps equal forms at equal hash codes.
		result = 31 * result + (redirect ? 1 : 0);
		result = 31 * result + (tabId != null ? tabId.hashCode() : 0);
		result = 31 * result + recheckFrequency;
		return result;
	}
}
