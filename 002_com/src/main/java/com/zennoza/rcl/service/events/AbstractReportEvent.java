/*
 * Base for report events that records when the event was generated, using either a given time or
 * the current time. Subclasses supply the event type, and the payload defaults to null.
 */
package com.zennoza.rcl.service.events;

import java.io.Serializable;
import java.util.Date;

public abstract class AbstractReportEvent implements IReportEvent, Serializable {

      private Date generationTime;

      protected AbstractReportEvent(Date aGenerationTime) {
            generationTime = aGenerationTime;
      }

      protected AbstractReportEvent() {
            generationTime = new Date();
      }

      public Date getGenerationTime() {
            return generationTime;
      }

      public void setGenerationTime(Date aGenerationTime) {
            generationTime = aGenerationTime;
      }

      public Object getEventPayload() {
            return null;  //  not all events have a payload, provide a sensible default : null...
      }
}
