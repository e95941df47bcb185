/*
 * Describes a schedule that fires a single time at its start date; it has no fields of its own to
 * save, and its trigger is a simple schedule with a repeat count of zero.
 */
package com.zennoza.rcl.scheduler;

import java.util.Date;

import org.dom4j.Element;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;

/**
 *
 * A OnceScheduleDetails indicates that the schedule should trigger only once
 * 
 */
public class OnceScheduleDetails extends AbstractScheduleDetails
{
   public OnceScheduleDetails()
   {
      super();
   }
   
   public OnceScheduleDetails(Date aStartDate)
   {
      // The interval is 0 because a single run never repeats.
      super(aStartDate, 0);
   }

   protected void addElements(Element aParent)
   {
      //nothing to do
   }

   protected ScheduleElementHandler getElementHandler()
   {
      // A plain handler with no extra tags, matching addElements, which writes nothing.
      return new ScheduleElementHandler();
   }

   @Override
   public Trigger createTrigger(Schedule aSchedule, String aGroupName, String aJobName, String aJobGroupName, String aName, String calendarName)
   {
      return createBaseSchedule(aGroupName,aJobName, aJobGroupName,aName, calendarName)
                  .withSchedule(SimpleScheduleBuilder.simpleSchedule().withRepeatCount(0))
                  .startAt( this.getStartDate())
                  .endAt( this.getEndDate())
                  .build();
   }

   @Override
   public void accept(IScheduleDetailsVisitor scheduleVisitor)
   {
        scheduleVisitor.visit(this);
    }
}
