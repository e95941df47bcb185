/*
 * Struts action that, for users holding the DEBUG_RERS capability, loads a report execution
 * request and its details by the form's rerId. It stores pretty-printed spec and input XML on the
 * form and forwards to "display". Where the request's target has no pre-execution, output or
 * post-execution chain, the named default chain is looked up and stored on the form. Users without
 * the capability are sent to "permissionDenied".
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.util.RclWebUtil;

import org.apache.struts.action.ActionForward;

public class DebugRerAction extends AbstractRclAction {

    public ActionForward executeAction(IActionContext aContext) {

        if (RclWebUtil.currentUserHasCapability("DEBUG_RERS")) {
            DebugRerForm form = (DebugRerForm) aContext.getForm();
            // Both lookups use the same rerId from the form.
            ReportExecutionRequestDetails rerDetails = super.getReportService().getReportExecutionRequestDetails(form.getRerId());
            ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(form.getRerId());

            IReportExecutionRequestTarget target = rer.getTarget();
            // Each of the three chains is checked on its own; only the missing ones get a default
            // stored on the form.
            if (target.getRerPreExecutionProcessorsChain() == null) {
                RerProcessorChain defaultPreChain = super.getProcessorChainService().
                        selectByName("Default Pre-Execution Chain");
                form.setDefaultPre(defaultPreChain);
            }
            if (target.getRerOutputExecutionProcessorsChain() == null) {
                RerProcessorChain defaultOutputChain = super.getProcessorChainService().
                        selectByName("Default Output-Processing Chain");
                form.setDefaultOutput(defaultOutputChain);
            }
            if (target.getRerPostExecutionProcessorsChain() == null) {
                RerProcessorChain defaultPostChain = super.getProcessorChainService().
                        selectByName("Default Post-Execution Chain");
                form.setDefaultPost(defaultPostChain);
            }

            // When this request reuses an earlier one, the modified spec XML shown is taken from
            // that earlier request rather than from this one.
            ReportExecutionRequest originalRer = (rer.getReUseRerId() != null) ?
                    super.getReportService().getReportExecutionRequest(rer.getReUseRerId()) : null;
            form.setModifiedReportSpecXml(Util.prettyPrintXml(originalRer != null ?
                    originalRer.getModifiedReportSpecXml() : rerDetails.getRer().getModifiedReportSpecXml(), false));

            // The original spec and the input XML always come from the request inside rerDetails.
            form.setOriginalReportSpecXml(Util.prettyPrintXml(rerDetails.getRer().getOriginalReportSpecXml(), false));

            form.setReiXml(Util.prettyPrintXml(rerDetails.getRer().getReportExecutionInputs().getReiAsXml(), false));
            form.setRerDetails(rerDetails);
            form.setTarget(target);

            // Exposed under fixed attribute names for the display view.
            aContext.getRequest().setAttribute("rerDetails", form.getRerDetails());
            aContext.getRequest().setAttribute("rerTarget", form.getTarget());

            return aContext.getMapping().findForward("display");
        } else
            return aContext.getMapping().findForward("permissionDenied");
    }
}
