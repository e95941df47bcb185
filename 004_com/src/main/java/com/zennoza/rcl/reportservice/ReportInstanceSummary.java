/*
 * Summarizes a report execution request: it is built from the request and later updated from a
 * report instance. The state and logic live in AbstractReportInstanceSummary; this subclass adds a
 * factory method and delegates everything else.
 */
package com.zennoza.rcl.reportservice;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportInstanceSummary extends AbstractReportInstanceSummary implements Serializable
{
   private static final long serialVersionUID = 1L;

   private static final Log log = LogFactory.getLog(ReportInstanceSummary.class);

   public ReportInstanceSummary(Long aReportExecutionRequestId)
   {
      super(aReportExecutionRequestId);
   }

   public ReportInstanceSummary()
   {
   }


   public static ReportInstanceSummary createFromReportExecutionRequest(ReportExecutionRequest aRer)
   {
      // The summary is keyed by the request's id before the base class fills in the rest from the
      // same request. A null request fails here.
      ReportInstanceSummary summary = new ReportInstanceSummary(aRer.getId());

      summary.initializeFromReportExecutionRequest(aRer);

      return summary;
   }

   public void updateFromReportInstance(ReportInstance aReportInstance)
   {
      super.updateFromReportInstance(aReportInstance);
   }

   public Long getReportExecutionRequestId()
   {
      return super.getReportExecutionRequestId();
   }


   @Override
   public boolean equals(Object anObject)
   {
      if (this == anObject)
      {
         return true;
      }

      if ((anObject == null) || !(anObject instanceof ReportInstanceSummary))
      {
         return false;
      }

      // Equality adds only the type check and leaves everything else to the base class, matching
      // hashCode below.
      if (!super.equals(anObject))
      {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode()
   {
      int result;
      result = super.hashCode();
      return result;
   }
}
