/*
 * Serializable pair of a report execution request id and its status, set only by the constructor
 * and exposed through getters without setters.
 */
package com.zennoza.rcl.reportservice;

import java.io.Serializable;

public class QueryRerStatusResult implements Serializable {
   private Long rerId;
   private ReportExecutionStatusEnum rerStatus;

   public QueryRerStatusResult(Long aRerId, ReportExecutionStatusEnum aRerStatus) {
      rerId = aRerId;
      rerStatus = aRerStatus;
   }


   public Long getRerId() {
      return rerId;
   }


   public ReportExecutionStatusEnum getRerStatus() {
      return rerStatus;
   }

}
