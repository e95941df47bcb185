/*
 * Assigns event type codes from a counter that starts at zero.
 */
package com.zennoza.rcl.service.events;

public class ReportEventConstants {

      private static int nextId = 0;

      interface EventType {
            /**
             * Gets the value 0, the first value taken from nextId.
             */
            int RER_FINISHED = nextId++;
      }
}
