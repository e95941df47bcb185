/*
 * Handles the email-report dialog in two phases, chosen by the action mapping's parameter. The
 * display phase looks up report instances, either from a single report instance id or from the
 * selected report execution request ids. It then narrows the form's format flags to the formats
 * every report offers and writes the form's JSON. The submit phase builds one email delivery
 * preference from the form's recipients, text and checked formats, and delivers it for each
 * request id on the form. Both phases put their result in the request attribute "clientJs" and
 * forward to the mapping of the same name.
 */
package com.zennoza.rcl.web.ext;

import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.mail.AuthenticationFailedException;

import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class EmailReportOutputAction extends AbstractExtAction
{
    @Override
    public ActionForward executeAction(IActionContext aContext)
    {
        // Any parameter other than "ext.display", including null, is treated as a submit of the
        // dialog.
        String methodName = aContext.getMapping().getParameter();

        if ("ext.display".equals(methodName))  //If we arrived here from another action then we need to display the emailReportOutputOptions dialog
        {
            return displayEmailOptions(aContext);
        }
        else  //otherwise we are here because submit was pressed on the "EmailReportOutputOptions" dialog
        {
            return emailReportOutput(aContext);
        }

    }

    private ActionForward emailReportOutput(IActionContext aContext)
    {

        EmailReportOutputForm form = (EmailReportOutputForm) aContext.getForm();
        // One preference serves every request id in the loop below, so all reports go to the same
        // recipients with the same subject, body and zip setting.
        EmailDeliveryPreference emailPref = new EmailDeliveryPreference(true, aContext.getCurrentUser().getOrganization().getDefaultEmailServerId());
        emailPref.addEmailTo(form.getToList());
        emailPref.addEmailCc(form.getCcList());
        emailPref.addEmailBcc(form.getBccList());
        emailPref.setSubject(form.getSubject());
        emailPref.setBody(form.getBody());
        emailPref.setZip(form.isZipEnabled());

        // Each checked box adds one output reference: the Excel box maps to singleXLS and the
        // Excel 2007 box to spreadsheetML.
        if (form.isPdfEnabled())
        {
            emailPref.addOutputReference(OutputFormatEnum.PDF);
        }
        if (form.isXlsEnabled())
        {
            emailPref.addOutputReference(OutputFormatEnum.singleXLS);
        }
        if (form.isXls2007Enabled())
        {
            emailPref.addOutputReference(OutputFormatEnum.spreadsheetML);
        }
        if (form.isXmlEnabled())
        {
            emailPref.addOutputReference(OutputFormatEnum.XML);
        }
        if (form.isCsvEnabled())
        {
            emailPref.addOutputReference(OutputFormatEnum.CSV);
        }

        DeliveryPreferenceSet deliveryPrefs = new DeliveryPreferenceSet();
        deliveryPrefs.addDeliveryPreference(emailPref);

        try
        {

            // Reports are delivered one at a time, so if the third of five fails, the first two
            // have already been sent, the rest are not, and the client sees only the error.
            for (Long eachRerId : form.getRerIds())
            {
                ReportInstance reportInstance = super.getReportService().getReportInstanceFromReportExecutionRequestId(eachRerId, false);
                super.getDeliveryService().doDelivery(new ReportExecutionRequestInfo(reportInstance.getReportExecutionRequest()), deliveryPrefs);
            }

            // The success message is set only after every delivery in the loop has returned.
            aContext.getRequest().setAttribute("clientJs", super.buildExtSuccessMessage());
        }
        catch (Exception e)
        {
            //check to see if the exception is due to incorrect email settings and if it is, override the exception message
            if (e.getCause() instanceof AuthenticationFailedException)
            {
                // Only an immediate cause that is a JavaMail authentication failure gets the
                // localized "email.authenticateFailed" text; a failure nested deeper falls to the
                // generic message built from the exception.
                aContext.getRequest().setAttribute("clientJs", super.buildExtErrorMessage(RclWebUtil.getLocalizedMessage("email.authenticateFailed", aContext.getRequest())));
            }
            else
            {
                aContext.getRequest().setAttribute("clientJs", super.buildExtErrorMessage(e));
            }
        }

        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward displayEmailOptions(IActionContext aContext)
    {

        EmailReportOutputForm form = (EmailReportOutputForm) aContext.getForm();

        // A report instance id takes priority over rerIds; in that case rerIds is replaced by that
        // instance's single request id, so the later submit delivers it through the same loop.
        Long reportInstanceId = form.getReportInstanceId();
        Long[] rerIds = form.getRerIds();
        ReportInstance reportInstance = null;

        List reportInstances = new ArrayList();
        // Holds one set of report outputs per instance; the form intersects these. reportNames is
        // a set too, so two reports with the same localized name are listed once.
        Set outputPreferences = new HashSet();
        Set reportNames = new HashSet();

        //If a reportInstanceId is present on the EmailReportOutputForm use it, otherwise use the selected rerIds
        if (reportInstanceId != null)
        {
            reportInstance = super.getReportService().getReportInstance(reportInstanceId);

            reportInstances.add(reportInstance);
            outputPreferences.add(reportInstance.getReportOutputs());
            reportNames.add(reportInstance.getReportExecutionRequest().getTarget().getName(getUserLocale()));
            form.setRerIds(new Long[]{reportInstance.getReportExecutionRequest().getId()});
        }
        //If the user is in the workspace and one or more reports are selected
        else if (rerIds != null && rerIds.length != 0)
        {
            for (Long eachRerId : rerIds)
            {
                ReportInstance instance = super.getReportService().getReportInstanceFromReportExecutionRequestId(eachRerId, false);

                reportInstances.add(instance);
                outputPreferences.add(instance.getReportOutputs());
                reportNames.add(instance.getReportExecutionRequest().getTarget().getName(getUserLocale()));
            }
        }

        MessageSource source = getLocalizedStrings();

        // Empty when the form carried neither a report instance id nor any rerIds; the ids are
        // then cleared and every format is turned off.
        if (reportInstances == null || reportInstances.isEmpty())
        {
            form.setRerIds(new Long[]{});
            form.disableAllOutputPreferences();
            form.setMessage(source.getMessage("email.reportFailed", new Object[]{}, getUserLocale().getJavaLocale()));
        }
        else
        {
            // If intersecting the reports' formats leaves none, the dialog is emptied as in the
            // no-report case, but with a different message.
            form.enableAvailableOutputPreferences(outputPreferences);


            if (!form.isPdfEnabled() &&
                    !form.isXlsEnabled() && !form.isXls2007Enabled() &&
                    !form.isXmlEnabled() && !form.isCsvEnabled())
            {
                form.setRerIds(new Long[]{});
                form.disableAllOutputPreferences();
                form.setMessage(source.getMessage("email.noValidOutputFormats", new Object[]{}, getUserLocale().getJavaLocale()));
            }
            else
            {
                form.setReportNames(reportNames);
                form.setRerIds(form.getRerIds());

            }
        }

        // The JSON reflects the form state set above; in both empty cases rerIds is an empty
        // array, so the client gets no ids to submit.
        aContext.getRequest().setAttribute("clientJs", form.getJsonDisplayEmailOptions());

        return aContext.getMapping().findForward("clientJs");
    }
}
