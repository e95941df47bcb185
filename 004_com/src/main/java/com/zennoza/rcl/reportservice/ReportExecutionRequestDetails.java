/*
 * Serializable holder pairing a report execution request with its summary; the no-argument
 * constructor plus setters let it be filled field by field, while the two-argument constructor
 * sets both at once.
 */
package com.zennoza.rcl.reportservice;

import java.io.Serializable;

public class ReportExecutionRequestDetails implements Serializable {
   private static final long serialVersionUID = 1L;

   private ReportExecutionRequest rer;
   private ReportExecutionRequestSummary rerSummary;

   public ReportExecutionRequestDetails() {
   }

   public ReportExecutionRequestDetails(ReportExecutionRequest aRer, ReportExecutionRequestSummary aRerSummary) {
      this.rer = aRer;
      this.rerSummary = aRerSummary;
   }

   public ReportExecutionRequest getRer() {
      return rer;
   }

   public void setRer(ReportExecutionRequest aRer) {
      this.rer = aRer;
   }

   public ReportExecutionRequestSummary getRerSummary() {
      return rerSummary;
   }

   public void setRerSummary(ReportExecutionRequestSummary aRerSummary) {
      this.rerSummary = aRerSummary;
   }
}
