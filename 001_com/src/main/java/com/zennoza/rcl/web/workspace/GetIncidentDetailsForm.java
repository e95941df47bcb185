package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;

/**
 * Form class used for the Get some incident details Struts Action.
 * 
 */
public class GetIncidentDetailsForm extends AbstractRclForm
{

   private static final Log log = LogFactory.getLog(GetIncidentDetailsForm.class);

   /**
    * The two ids are bound from request parameters. The three object fields have setters only, so
    * code has to fill them before the view reads them.
    */
   private Long rerErrorId;
   private Long incidentId;

   private Incident incident;
   private ReportExecutionRequestError rerError;
   private ReportExecutionRequest rer;

   @Override
   public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
   {
      // The base form is reset first, then this form's own fields.
      super.reset(aMapping, aRequest);
      
      // Struts calls reset before it binds the request parameters. Clearing the ids and the loaded
      // objects here means a reused form instance never carries an incident or error from an
      // earlier request into this one.
      rerErrorId = null;
      incidentId = null;
      rerError = null;
      incident = null;
      rer = null;
      
   }

   /**
    * @return the rerErrorId
    */
   public Long getRerErrorId()
   {
      return rerErrorId;
   }

   /**
    * @param aRerErrorId the rerErrorId to set
    */
   public void setRerErrorId(Long aRerErrorId)
   {
      rerErrorId = aRerErrorId;
   }

   /**
    * @return the incidentId
    */
   public Long getIncidentId()
   {
      return incidentId;
   }

   /**
    * @param aIncidentId the incidentId to set
    */
   public void setIncidentId(Long aIncidentId)
   {
      incidentId = aIncidentId;
   }

   /**
    * @return the incident
    */
   public Incident getIncident()
   {
      return incident;
   }

   /**
    * @param aIncident the incident to set
    */
   public void setIncident(Incident aIncident)
   {
      incident = aIncident;
   }

   /**
    * @return the rerError
    */
   public ReportExecutionRequestError getRerError()
   {
      return rerError;
   }

   /**
    * @param aReportExecutionRequestError the rerError to set
    */
   public void setRerError(ReportExecutionRequestError aReportExecutionRequestError)
   {
      rerError = aReportExecutionRequestError;
   }

   /**
    * @return the rer
    */
   public ReportExecutionRequest getRer()
   {
      return rer;
   }

   /**
    * @param aReportExecutionRequest the rer to set
    */
   public void setRer(ReportExecutionRequest aReportExecutionRequest)
   {
      rer = aReportExecutionRequest;
   }

}
