/*
 * Message payload saying that the request with rerId ended with the given status. It reports the
 * RER_FINISHED type code and includes both values in toString for logging.
 */
package com.zennoza.rcl.service.events;

import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.service.impl.AbstractRclMessagePayload;

public class RerFinishedEvent extends AbstractRclMessagePayload {

      private long rerId;
      private ReportExecutionStatusEnum rerStatus;

      /**
       * Both values are fixed here, because the class has no setters.
       */
      public RerFinishedEvent(long aRerId, ReportExecutionStatusEnum aRerStatus) {
            rerId = aRerId;
            rerStatus = aRerStatus;
      }

      public long getRerId() {
            return rerId;
      }

      public ReportExecutionStatusEnum getRerStatus() {
            return rerStatus;
      }

      public int getEventType() {
            return ReportEventConstants.EventType.RER_FINISHED;
      }

      public String toString() {
            return "RerFinishedEvent, rerId = [" + rerId + "], rerStatus = [" + rerStatus + "]";
      }
}
