/*
 * Saves the modified specification of an existing report instance as a report in the configured
 * retention area of the content store, then tells the browser to acknowledge the save. The form
 * supplies the instance id as text, and the report service loads the instance. Its execution
 * request provides the specification XML, the owner's CRN facade and the target whose name becomes
 * the new report's name. After the save, a one-line script goes into the "clientJs" request
 * attribute and control forwards to "saved".
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class SaveToContentStoreAction extends AbstractRclAction {

    private static Log log = LogFactory.getLog(SaveToContentStoreForm.class);

    public ActionForward executeAction(IActionContext aContext) {
        String retentionAreaSearchPath = RclEnvironment.getRetentionAreaSearchPath();

        SaveToContentStoreForm form = (SaveToContentStoreForm) aContext.getForm();

        Long reiId;
        try {
            // A non-numeric id such as "12a" fails here, and so does a missing one, since parsing
            // null also throws NumberFormatException; either way the request ends with a
            // RuntimeException quoting the raw value.
            reiId = new Long(form.getReiId());
        } catch (NumberFormatException e) {
            throw new RuntimeException(form.getReiId() + " is not a valid report instance id");
        }

        IReportService reportService = super.getReportService();
        ReportInstance reportInstance = reportService.getReportInstance(reiId);
        ReportExecutionRequest rer = reportInstance.getReportExecutionRequest();
        String reportSpec = rer.getModifiedReportSpecXml();
        CrnFacade ownerFacade = rer.getOwner().getCrnFacade();
        // Only the target's own name is kept, so the saved report sits directly under the
        // retention area rather than in the target's original folder.
        ContentStorePath retentionAreaPath = deriveSearchPath(retentionAreaSearchPath, rer);
        saveSpecification(reportSpec, ownerFacade, retentionAreaPath);

        // Set success message using ajax on the client side...
        StringBuffer clientJs = new StringBuffer();
        // The script calls the client-side dialog's acknowledge function, which shows success
        // without a page reload.
        clientJs.append("SaveToContentStoreDialog.acknowledge();\n");
        aContext.getRequest().setAttribute("clientJs", clientJs.toString());

        return aContext.getMapping().findForward("saved");
    }

    private void saveSpecification(String aReportSpec, CrnFacade aOwnerFacade, ContentStorePath aRetentionAreaPath){
        // The report is created at the retention path through the owner's facade, so the save goes
        // through the owner's CRN connection and not the current user's.
        CrnReport report = new CrnReport(aRetentionAreaPath,
                                         aOwnerFacade);
        report.setSpecification(aReportSpec);
        report.saveToContentStore();
    }

    private ContentStorePath deriveSearchPath(String aRetentionAreaSearchPath, ReportExecutionRequest aRer)
    {
        String simpleName = aRer.getTarget().getContentStorePath().getName();
        // The name sits inside a single-quoted search path predicate, so quotes and ampersands
        // must be escaped. For example, "Sales & Costs" gives <area>/report[@name='Sales &amp;
        // Costs'].
        simpleName = StringEscapeUtils.escapeXml(simpleName);
        return new ContentStorePath(aRetentionAreaSearchPath +
                                                                  "/report[@name='" +
                                                                  simpleName +
                                                                  "']");
    }

}
