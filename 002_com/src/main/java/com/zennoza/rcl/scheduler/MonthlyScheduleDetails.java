/*
 * Builds a Quartz cron trigger that fires on a fixed day of the month every given number of
 * months, between the start and end dates. The time of day comes from the start date through
 * ScheduleUtils, and the month step is aligned so the start month is one of the firing months. The
 * day of month is saved and restored as a dayOfMonth element.
 */
package com.zennoza.rcl.scheduler;

import java.util.Calendar;
import java.util.Date;

import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.CronScheduleBuilder;
import org.quartz.Trigger;

/**
 *
 * Used by schedules that need to execute on the N'th day of each month between a start and end date
 * 
 */
public class MonthlyScheduleDetails extends AbstractScheduleDetails
{
   /**
    * Package-visible and 0 until set by a constructor, the setter or the element handler; it is
    * written straight into the cron day-of-month field.
    */
   int dayOfMonth;
   
   public MonthlyScheduleDetails()
   {
      super();
   }
   
   public MonthlyScheduleDetails(Date aStartDate, int aInterval, int aDayOfMonth)
   {
      super(aStartDate, aInterval);
      this.dayOfMonth = aDayOfMonth;
   }
   
   
   
   public MonthlyScheduleDetails(Date aStartDate, int aInterval, Date aEndDate, int aDayOfMonth)
   {
      super(aStartDate, aInterval, aEndDate);
      this.dayOfMonth = aDayOfMonth;
   }



   public int getDayOfMonth()
   {
      return this.dayOfMonth;
   }

   public void setDayOfMonth(int aDayOfMonth)
   {
      this.dayOfMonth = aDayOfMonth;
   }

   protected void addElements(Element aParent)
   {
      aParent.addElement("dayOfMonth").addAttribute("value", ""+dayOfMonth);
   }

   protected ScheduleElementHandler getElementHandler()
   {
      return new ScheduleElementHandler()
      {

         protected void subOnStart(ElementPath aElementPath, Element aElement, String aTagName)
         {
            
            if ("dayOfMonth".equals(aTagName))
            {
               String value = aElement.attributeValue("value");
               dayOfMonth = Integer.parseInt(value);
            }
            
         }  
         
      };
   }

   @Override
   public Trigger createTrigger(Schedule aSchedule, String aGroupName, String aJobName, String aJobGroupName, String aName, String calendarName)
   {
      String timeStr = ScheduleUtils.getCronTimeExpression(getStartDate());
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(getStartDate());
      // Calendar.MONTH counts from 0, so one is added to match cron months 1 to 12.
      int currentMonth = calendar.get(Calendar.MONTH)+1;
      // Start in May with interval 3: 5 % 3 = 2, so 2/3 fires in Feb, May, Aug and Nov; a zero
      // remainder, as June with interval 2, uses the interval itself and gives 2/2.
      int increment = (currentMonth % getInterval() == 0) ? getInterval() : (currentMonth % getInterval());
      // day of month, then months as <first month>/<interval>, aligned with the start month
      StringBuffer cronExpression = new StringBuffer(timeStr).append(dayOfMonth).append(" "+increment+"/"+getInterval()).append(" ?");
      // startAt stops earlier months of the step from firing before the start date.
      return createBaseSchedule(aGroupName,aJobName, aJobGroupName,aName, calendarName)
                  .withSchedule(CronScheduleBuilder.cronSchedule(cronExpression.toString()))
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
