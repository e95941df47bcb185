/*
 * Contract for report events: a type code, a generation time and an optional payload.
 */
package com.zennoza.rcl.service.events;

import java.util.Date;

public interface IReportEvent {

      int getEventType();

      Date getGenerationTime();

      Object getEventPayload();
}
