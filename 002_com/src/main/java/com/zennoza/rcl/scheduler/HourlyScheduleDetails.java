/*
 * Describes a schedule that repeats every given number of hours from a start date, optionally
 * bounded by an end date and a number of executions, and turns it into a Quartz trigger. The start
 * date, interval and end date are passed to AbstractScheduleDetails. The execution count is saved
 * as a numberOfExecutions element with a value attribute by addElements, and read back by the
 * handler from getElementHandler.
 */
package com.zennoza.rcl.scheduler;

import java.util.Date;

import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.DailyTimeIntervalScheduleBuilder;
import org.quartz.Trigger;

/**
 *
 * Simple schedule details, allows user to specify start date, end date, 
 * number of executions and the number of hours between executions
 * 
 */
public class HourlyScheduleDetails extends AbstractScheduleDetails
{
   /**
    * -1 is the value Quartz treats as repeating indefinitely; constructors that take no execution
    * count keep it.
    */
   private int numberOfExecutions = -1;
   
   public HourlyScheduleDetails()
   {
      super();
   }
   
   public HourlyScheduleDetails(Date aStartDate, int aInterval)
   {
      super(aStartDate, aInterval);
   }
   
   public HourlyScheduleDetails(Date aStartDate, int aInterval, int aNumberOfExecutions)
   {
      super(aStartDate, aInterval);
      this.numberOfExecutions = aNumberOfExecutions;
   }
   
   public HourlyScheduleDetails(Date aStartDate, int aInterval, Date aEndDate)
   {
      super(aStartDate, aInterval, aEndDate); 
   }
   
   public HourlyScheduleDetails(Date aStartDate, int aInterval, Date aEndDate, int aNumberOfExecutions)
   {
      super(aStartDate, aInterval, aEndDate);
      this.numberOfExecutions = aNumberOfExecutions;
   }
   
   protected void addElements(Element aParent)
   {
      aParent.addElement("numberOfExecutions")
      .addAttribute("value", Integer.toString(this.getNumberOfExecutions()));
     
   }

   protected ScheduleElementHandler getElementHandler()
   {
      return new ScheduleElementHandler()
      {

         // Called per start tag; only numberOfExecutions is read here, and a missing or
         // non-numeric value attribute makes Integer.parseInt throw NumberFormatException.
         protected void subOnStart(ElementPath aElementPath, Element aElement, String aTagName)
         {
            if ("numberOfExecutions".equals(aTagName))
            {
               String executionStr = aElement.attributeValue("value");
               setNumberOfExecutions(Integer.parseInt(executionStr));
            }
            
         }         
      };
   }

   @Override
   public Trigger createTrigger(Schedule aSchedule, String aGroupName, String aJobName, String aJobGroupName, String aName, String calendarName)
   {
      // The interval is read as hours and the execution count as the Quartz repeat count, and the
      // start and end dates bound the trigger.
      return createBaseSchedule(aGroupName,aJobName, aJobGroupName,aName,calendarName)
             .withSchedule(DailyTimeIntervalScheduleBuilder.dailyTimeIntervalSchedule()
                              .withIntervalInHours(this.getInterval())
                              .withRepeatCount(this.getNumberOfExecutions()))
                                             .startAt( this.getStartDate())
                                             .endAt( this.getEndDate())
                                             .build();
   }


   public int getNumberOfExecutions()
   {
      return this.numberOfExecutions;
   }

   public void setNumberOfExecutions(int aNumberOfExecutions)
   {
      this.numberOfExecutions = aNumberOfExecutions;
   }

   @Override
   public void accept(IScheduleDetailsVisitor scheduleVisitor)
   {
        scheduleVisitor.visit(this);
    }

}
