/*
 * Handles three drill-through steps, chosen by the mapping parameter. drill builds a request from
 * the source request id, the target path and numbered parameter pairs, launches it, and forwards
 * to a wait page that later calls the finished step with the new request id and tab id. finished
 * loads the report instance and returns script that hands it to the parent frame. cancel cancels a
 * request by id, and any other parameter raises IllegalStateException.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.DrillThroughRequest;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.results.SubmitDrillThroughRequestResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.js.ReportInstanceJsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class DrillThroughAction extends AbstractRclAction {
    private static final Log log = LogFactory.getLog(DrillThroughAction.class);
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        DrillThroughForm form = (DrillThroughForm) aContext.getForm();
        IReportService reportService = super.getReportService();
        if ("drill".equals(aContext.getMapping().getParameter())){           
            ContentStorePath targetPath = new ContentStorePath(form.getTargetXpath());
            //drill parameters are read from the request as drillParamName<i> / drillParamValue<i>
            int numDrillParams = Integer.parseInt(form.getDrillParamNumber());
            // The count is capped at half the number of distinct request parameter names, since
            // each drill parameter needs both a name and a value. For example, 7 request
            // parameters allow at most 3 pairs, so a count of 4 or a negative count is rejected. A
            // non-numeric count fails in Integer.parseInt with NumberFormatException.
            if (numDrillParams < 0 || numDrillParams > aContext.getRequest().getParameterMap().size() / 2){
                throw new IllegalArgumentException("drill parameter number [" + numDrillParams + "] does not match the supplied drill parameters");
            }
            String[] drillParamNameArray = new String[numDrillParams];
            String[] drillParamValueArray = new String[numDrillParams];
            for (int i = 0; i < numDrillParams; i++){
                try {
                    // Each name and value is URL-decoded as UTF-8. Every Java platform is required
                    // to support UTF-8, so the UnsupportedEncodingException branch is not expected
                    // to run.
                    drillParamNameArray[i] = URLDecoder.decode( aContext.getRequest().getParameter("drillParamName"+ i) , "UTF-8");
                    drillParamValueArray[i] =URLDecoder.decode(aContext.getRequest().getParameter("drillParamValue"+ i), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    log.error("exception occurred [" + e.getMessage() + "]", e);
                    throw new RuntimeException(e);
                }
            }
            
            DrillThroughRequest request = new DrillThroughRequest();
            request.setSourceRerId(form.getSourceRerId());
            request.setTargetXPath(targetPath);
            request.setDrillParamNames(drillParamNameArray);
            request.setDrillParamValues(drillParamValueArray);
            request.setForUser(aContext.getCurrentUser());
            request.setRclSessionContext(RclAuthentication.getCurrentThreadIdentity().getRclSessionContext());
            request.setOverrideOutputFormat(form.getOutputFormatEnum());
            //assume success
            SubmitDrillThroughRequestResult result = reportService.launch(request);
            
            // The finished URL goes through encodeActionWhenDoneValue because it carries its own
            // query string inside the wait page's query string. For example, rerId 301 and tab t2
            // give /secure/actions/drillThroughFinished.do?rerId=301&tabId=t2 before encoding.
            String actionWhenDone = "/secure/actions/drillThroughFinished.do?rerId=" + result.getDrillThroughRerId() +"&tabId=" + form.getTabId();
            String forwardTo = "/secure/actions/waitOnPendingRer.do?rerId=" + result.getDrillThroughRerId() + "&actionWhenDone=" + WaitOnPendingRerForm.encodeActionWhenDoneValue(actionWhenDone);
          
            log.debug("returning action forward to : " + forwardTo);
            // A new ActionForward is built from the path here, instead of looking up a mapping
            // forward by name.
            return new ActionForward(forwardTo);
        }else if ("finished".equals(aContext.getMapping().getParameter())){
            // The report instance must exist; Validate.notNull raises IllegalArgumentException
            // when it is null.
            ReportInstance reportInstance= reportService.getReportInstanceFromReportExecutionRequestId(form.getRerId(),true);
            Validate.notNull(reportInstance);
            
            //write JS against the parent frame directly
            StringBuffer clientJs = new StringBuffer(256);
            clientJs.append("<script type=\"text/javascript\">\n");
            // Every generated statement runs inside a single parent.eval call, so each fragment is
            // escaped for the single-quoted string. The onDrillThroughFinished call passes a
            // variable named reportInstance, which the adapter script appended before it must
            // define.
            clientJs.append("parent.eval('");
            clientJs.append(StringEscapeUtils.escapeJavaScript(ReportInstanceJsAdapter.getVariableDeclarations()));
            clientJs.append(StringEscapeUtils.escapeJavaScript(ReportInstanceJsAdapter.toJsReportInstance(reportInstance, getUserLocale() )));
            clientJs.append("parent.uiController.onDrillThroughFinished(" + form.getRerId() +",reportInstance,\"" + esc(form.getTabId()) + "\");");            
            clientJs.append("');");//end parent.eval
            clientJs.append("\n</script>\n");           
            aContext.getRequest().setAttribute("clientJs",clientJs.toString());         
            return aContext.getMapping().findForward("clientJs");
         } else if ("cancel".equals(aContext.getMapping().getParameter())){
                Long targetRerId = form.getRerId();
                // Cancels only this one request id, then forwards to cancelled.
                reportService.cancelReportExecutionRequests(new Long[] {targetRerId});
                return aContext.getMapping().findForward("cancelled");                
        }else{
            throw new IllegalStateException("don't know how to handle parameter ["+ aContext.getMapping().getParameter() + "]");
        }       
    }
}
