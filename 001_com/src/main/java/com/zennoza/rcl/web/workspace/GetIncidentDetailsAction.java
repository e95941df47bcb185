/*
 * Shows the error details of a failed run, taken from a stored incident or from a
 * report-execution-request error. With the mapping parameter "ext" it returns just the XML wrapped
 * in a JSON object; otherwise it puts the incident, or the error and its request, on the form and
 * forwards to the display page. In both paths a non-null incident id wins, and the request-error
 * id is used only when the incident id is null.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.json.simple.JSONObject;

/**
 * Struts action class used to get the details of a particular
 * incident.
 *
 *
 */
public class GetIncidentDetailsAction extends AbstractExtAction
{
   private static final Log log = LogFactory.getLog(GetIncidentDetailsAction.class);

   /**
    * Constructor.
    */
   public GetIncidentDetailsAction()
   {
      super();
   }

   /**
    * This method is used to return whether or not this action is read-only (idempotent).
    * @return Whether or not this action is read-only (idempotent).
    */
   protected boolean isReadOnlyAction()
   {
      return true;
   }

   /**
    * @see com.zennoza.rcl.web.framework.AbstractExtAction#executeAction(com.zennoza.rcl.web.framework.IActionContext)
    */
   public ActionForward executeAction(IActionContext aContext)
   {
      final String param = aContext.getMapping().getParameter();

      if ("ext".equals(param))
      {
         // The ext path has its own exception handling; failures on the non-ext path below are not
         // caught here.
         return this.getJsonIncident(aContext);
      }
      else
      {
         final GetIncidentDetailsForm form = (GetIncidentDetailsForm) aContext.getForm();
         if (form.getIncidentId() != null)
         {
            Incident incident = super.getIncidentService().getIncidentReport(form.getIncidentId());
            form.setIncident(incident);
         }
         else
         {
            // The request-error id must be set here; the error's rerId then loads its execution
            // request so the page can show both.
            ReportExecutionRequestError rerError = super.getReportService().getReportExecutionRequestErrorById(form.getRerErrorId());
            form.setRerError(rerError);
            ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(rerError.getRerId());
            form.setRer(rer);
         }
      }

      return aContext.getMapping().findForward("display");
   }

   /**
    * Utility method used to get the incident details in Ext JSON format.
    * @param aContext Struts action context object.
    * @return Struts ActionForward object.
    */
   private ActionForward getJsonIncident(IActionContext aContext)
   {
      try
      {
         GetIncidentDetailsForm form = (GetIncidentDetailsForm) aContext.getForm();
         String incidentXml = "";
         if (form.getIncidentId() != null)
         {
            Incident incident = super.getIncidentService().getIncidentReport(form.getIncidentId());
            incidentXml = incident.getIncidentReportXml();
         }
         else
         {
            ReportExecutionRequestError rerError = super.getReportService().getReportExecutionRequestErrorById(form.getRerErrorId());
            incidentXml = rerError.getExceptionXml();
         }

         // Builds {"success":true,"data":{"incidentXml":...}}; the text reaches the client through
         // the clientJs request attribute and forward rather than being written to the response
         // directly.
         JSONObject result = new JSONObject();
         result.put("success", true);
         JSONObject data = new JSONObject();
         data.put("incidentXml", incidentXml);
         result.put("data", data);
         aContext.getRequest().setAttribute("clientJs", result.toJSONString());
         return aContext.getMapping().findForward("clientJs");
      }
      catch(Exception exception)
      {
         // Any failure, including a null result from either lookup, is logged and replaced by the
         // text from buildExtErrorMessage, sent through the same forward so the client still gets
         // a reply.
         GetIncidentDetailsAction.log.error("Error retrieving incident details.", exception);
         aContext.getRequest().setAttribute("clientJs", this.buildExtErrorMessage(exception));
         return aContext.getMapping().findForward("clientJs");
      }
   }
}
