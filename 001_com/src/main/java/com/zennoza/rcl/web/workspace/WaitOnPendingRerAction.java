/*
 * Decides where a user waiting on a report execution request goes next. executeAction reads the
 * request's status by the form's rerId and throws if no status is found. While the status is
 * neither final nor OUTPUT_AVAILABLE, it stores the status on the form and forwards to
 * "inProgress" so the page can check again. A finished request at or past PENDING_POST_EXECUTION
 * goes to the decoded done-target, by redirect or forward, and any earlier finished status
 * forwards to "rerFailed" with the rerId as a request attribute. isLocalPath limits redirect
 * targets to paths within this application.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class WaitOnPendingRerAction extends AbstractRclAction {

	private static final Log log = LogFactory.getLog(WaitOnPendingRerAction.class);

	@Override
	protected boolean isReadOnlyAction() {
		return true;
	}

	@Override
	public ActionForward executeAction(IActionContext aContext) {
		WaitOnPendingRerForm form = (WaitOnPendingRerForm) aContext.getForm();
		IReportService reportService = super.getReportService();

		ReportExecutionStatusEnum rerStatus = reportService.getReportExecutionRequestStatus(form.getRerId());
		if (rerStatus == null) {
			throw new IllegalStateException("failed to find rer with id [" + form.getRerId() + "]");
		}

		if (rerStatus.isFinalStatus() || ReportExecutionStatusEnum.OUTPUT_AVAILABLE.equals(rerStatus)) {
			// Relies on status values being ordered: a final status whose value is below
			// PENDING_POST_EXECUTION counts as failed.
			if (rerStatus.getValue() >= ReportExecutionStatusEnum.PENDING_POST_EXECUTION.getValue()) {
				if (form.isRedirect()) {
					String target = form.getDecodedActionWhenDone();
					// This check guards the redirect branch; the forward branch below uses the
					// decoded target as it is.
					if (!isLocalPath(target)) {
						throw new IllegalStateException("redirect target is not a path within this application [" + target + "]");
					}
					try {
						log.debug("report has finished, redirecting to [" + target + "]");
						aContext.getResponse().sendRedirect(target);
						// Returning null tells Struts the response is already committed, so no
						// forward follows the redirect.
						return null;
					} catch (IOException e) {
						log.error(e.getMessage(), e);
						throw new RuntimeException(e);
					}
				} else {
					log.debug("report has finished, forwarding to [" + form.getDecodedActionWhenDone() + "]");
					return new ActionForward(form.getDecodedActionWhenDone());
				}
			} else {
				log.debug("report failed, status is [" + rerStatus + "]");
				aContext.getRequest().setAttribute("rerId", form.getRerId());
				return aContext.getMapping().findForward("rerFailed");
			}
		} else {
			form.setStatus(rerStatus);
			log.debug("rer [" + form.getRerId() + "] is still in progress (" + form.getStatus() + ")");
			return aContext.getMapping().findForward("inProgress");
		}

	}

	private static boolean isLocalPath(String aTarget) {
		if (aTarget == null || aTarget.length() == 0) {
			return false;
		}
		for (int i = 0; i < aTarget.length(); i++) {
			// Any control character below space, or DEL, rejects the whole target.
			if (aTarget.charAt(i) < 0x20 || aTarget.charAt(i) == 0x7f) {
				return false;
			}
		}
		char first = aTarget.charAt(0);
		if (first == ' ' || first == '\\') {
			return false;
		}
		// Leading "//" or "/\" would be read as a host-relative address, so both are rejected.
		if (aTarget.startsWith("//") || aTarget.startsWith("/\\")) {
			return false;
		}
		int colon = aTarget.indexOf(':');
		if (colon >= 0) {
			int end = aTarget.length();
			int slash = aTarget.indexOf('/');
			int query = aTarget.indexOf('?');
			int fragment = aTarget.indexOf('#');
			if (slash >= 0) end = Math.min(end, slash);
			if (query >= 0) end = Math.min(end, query);
			if (fragment >= 0) end = Math.min(end, fragment);
			if (colon < end) {
				return false;
			}
		}
		return true;
	}
}
