/*
 * Checks, before a run is submitted, whether each selected content node has the parameters it
 * needs, and answers with a script. It loads the nodes for CheckRequiredParametersForm.targetIds,
 * asks each one for parametersSatisfied and collects those that fail. The script sets
 * allParametersMet. When any node fails, it sets that to false and shows an alert: a localized
 * heading followed by the failing nodes' names, one per line.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RerPreSubmissionTestResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class CheckRequiredParametersAction extends AbstractRclAction
{
    public ActionForward executeAction(IActionContext aContext)
    {
        final RclLocale rclLocale = getUserLocale();
        CheckRequiredParametersForm checkForm = (CheckRequiredParametersForm) aContext.getForm();

        // Each returned node is cast to IReportExecutionRequestTarget below, so the ids must refer
        // to nodes of that kind.
        List targets = super.getContentManagementService().getContentNodes(checkForm.getTargetIds());

        final List failedTargetsList = new ArrayList();

        for(final Iterator it=targets.iterator(); it.hasNext();)
        {
            final IReportExecutionRequestTarget target = (IReportExecutionRequestTarget) it.next();
            RerPreSubmissionTestResult preExecutionTestResult = target.parametersSatisfied();

            // Only the pass or fail outcome is used; the result's details do not reach the client.
            if(!preExecutionTestResult.succeeded())
            {
                failedTargetsList.add(target);
            }
        }

        // create response javascript
        final StringBuffer clientJs = new StringBuffer();
        // Declared true first so the client always has the variable; it is reassigned only on
        // failure.
        clientJs.append("var allParametersMet=true;\n");

        if(failedTargetsList.size() > 0)
        {
            clientJs.append("allParametersMet=false;\n");

            StringBuffer errMessage = new StringBuffer(512);
            final MessageSource source = getLocalizedStrings();
            // The message takes no arguments, hence null; two newlines separate it from the names.
            errMessage.append(source.getMessage("scheduler.errors.missingParameters", null, rclLocale.getJavaLocale()));
            errMessage.append("\n\n");

            for(final Iterator it=failedTargetsList.iterator(); it.hasNext();)
            {
                final IReportExecutionRequestTarget failedTarget = (IReportExecutionRequestTarget) it.next();
                // Names are resolved in the user's locale. With two failures named A and B, the
                // alert shows the heading, a blank line, then A and B on their own lines.
                errMessage.append(failedTarget.getName(rclLocale)).append("\n");
            }

            // The whole text, newlines included, is escaped so it fits inside the single-quoted
            // alert argument.
            clientJs.append("alert('").append(StringEscapeUtils.escapeJavaScript(errMessage.toString())).append("');\n");
        }

        aContext.getRequest().setAttribute("clientJs", clientJs.toString());

        return aContext.getMapping().findForward("executed");
    }
}
