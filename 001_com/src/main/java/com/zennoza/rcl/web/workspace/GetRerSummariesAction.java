/*
 * Loads report execution request summaries for the ids bound in GetRerSummariesForm and returns
 * them in one of two shapes, chosen by the Struts mapping parameter. For "get" it stores a client
 * JavaScript string in the clientJs request attribute and forwards to the clientJs view. For
 * "ext.get" it writes a JSON object straight to the response and returns null, so Struts renders
 * no further view.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import org.json.JSONObject;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.js.RerSummaryJsAdapter;

import java.io.IOException;
import java.util.List;

import org.apache.struts.action.ActionForward;

/**
 * Helper action to retrieve lists of {@link ReportExecutionRequestSummary
 * ReportExecutionRequests}    
 *
 */
public class GetRerSummariesAction extends AbstractExtAction {

    /**
     * @see com.zennoza.rcl.web.framework.AbstractRclAction#isReadOnlyAction()
     */
    @Override
    protected boolean isReadOnlyAction() {
        return true;
    }

    /**
     * @see com.zennoza.rcl.web.framework.AbstractRclAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
     */
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        GetRerSummariesForm form = (GetRerSummariesForm) aContext.getForm();

        // get rer summaries data
        List rerSummaries = super.getRerSummaryDao().selectById(form.getRerId());

        // return results
        String mappingParameter = aContext.getMapping().getParameter();
        if(mappingParameter.equals("get")) { // client JS format
            // The DAO returns a raw List, so it is copied into a typed
            // ReportExecutionRequestSummary array for the adapter. An empty list yields a
            // zero-length array.
            aContext.getRequest().setAttribute("clientJs", RerSummaryJsAdapter.toJsRerSummaries((ReportExecutionRequestSummary[]) rerSummaries.toArray(new ReportExecutionRequestSummary[0]), getUserLocale()));
            return aContext.getMapping().findForward("clientJs");
        } else if(mappingParameter.equals("ext.get")) { // JSON format
            JSONObject jsonRerSummariesObject = RerSummaryJsAdapter.toJsonRerSummaries((ReportExecutionRequestSummary[]) rerSummaries.toArray(new ReportExecutionRequestSummary[0]), getUserLocale());
            try {
                aContext.getResponse().getWriter().write(jsonRerSummariesObject.toString());
                return null; // JSON is written directly to the response
            } catch (IOException e) {
                // An IOException from the writer is rethrown unchecked, with its cause kept,
                // because executeAction declares no checked exceptions.
                throw new RuntimeException(e.getMessage(), e);
            }
        } else { // Other format
            // Any other mapping parameter produces no output and no forward.
            return null;
        }
    }
}
