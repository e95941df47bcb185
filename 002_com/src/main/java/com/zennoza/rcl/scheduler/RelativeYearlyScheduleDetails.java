package com.zennoza.rcl.scheduler;

import java.util.Date;

import org.apache.commons.lang.Validate;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.CronScheduleBuilder;
import org.quartz.Trigger;

/**
 * <code>RelativeYearlyScheduleDetails</code> contains setting specific to a yearly
 * relative report schedule.
 * <p>
 */
public class RelativeYearlyScheduleDetails extends AbstractScheduleDetails
{
    /**
     * Goes after '#' in the cron day-of-week field, where Quartz accepts 1 to 5.
     */
    int weekOfMonth;
    String dayOfWeek;
    /**
     * Used directly as the cron month, so it counts 1 to 12, not from 0 as
     * java.util.Calendar.MONTH does.
     */
    int monthOfYear;
    
    /**
     * No-arg constructor necessary for dom4j ionflation
     */
    public RelativeYearlyScheduleDetails ()
    {
        super();
    }
    
    /**
     * Creates a <code>RelativeYearlyScheduleDetails</code> with the
     * given start date, week of month, day of week and monthOfYear.
     * 
     * @param aStartDate date and time schedule should start.
     * @param aWeekOfMonth 
     * @param aDayOfWeek
     * @param aMonthOfYear
     */
    public RelativeYearlyScheduleDetails (
        Date aStartDate, int aWeekOfMonth, String aDayOfWeek, int aMonthOfYear)
    {
        // The interval is passed as 0 because the recurrence comes from the fixed month in the
        // cron expression. createTrigger never reads it.
        super(aStartDate, 0);
        Validate.notEmpty(aDayOfWeek, "aDayOfWeek can not be null or empty");
        weekOfMonth = aWeekOfMonth;
        dayOfWeek = aDayOfWeek;
        monthOfYear = aMonthOfYear;
    }
    
    /**
     * Creates a <code>RelativeYearlyScheduleDetails</code> with the
     * given start date, end date, week of month, day of week and monthOfYear.
     * 
     * @param aStartDate date and time schedule should start.
     * @param aEndDate date and time schedule should stop.
     * @param aWeekOfMonth 
     * @param aDayOfWeek
     * @param aMonthOfYear
     */
    public RelativeYearlyScheduleDetails (
        Date aStartDate, Date aEndDate, int aWeekOfMonth, String aDayOfWeek, int aMonthOfYear)
    {
        super(aStartDate, 0, aEndDate);
        weekOfMonth = aWeekOfMonth;
        dayOfWeek = aDayOfWeek;
        monthOfYear = aMonthOfYear;
    }
    

    /**
     * Returns the week of month.
     */
    public int getWeekOfMonth ()
    {
        return weekOfMonth;
    }
    
    /**
     * Sets the weekOfMonth.
     * 
     * @param aWeekOfMonth the weekOfMonth to set
     */
    public void setWeekOfMonth (int aWeekOfMonth)
    {
        this.weekOfMonth = aWeekOfMonth;
    }
    
    /**
     * Returns the dayOfWeek.
     */
    public String getDayOfWeek ()
    {
        return dayOfWeek;
    }
    
    /**
     * Sets the dayOfWeek.
     * 
     * @param aDayOfWeek the dayOfWeek to set
     */
    public void setDayOfWeek (String aDayOfWeek)
    {
        Validate.notEmpty(aDayOfWeek, "aDayOfWeek can not be null or empty");
        this.dayOfWeek = aDayOfWeek;
    }
    
    /**
     * Returns the monthOfYear.
     */
    public int getMonthOfYear ()
    {
        return monthOfYear;
    }
    
    /**
     * Sets the monthOfYear.
     * 
     * @param aMonthOfYear the monthOfYear to set
     */
    public void setMonthOfYear (int aMonthOfYear)
    {
        this.monthOfYear = aMonthOfYear;
    }

    /**
     * Tag names written here must match those read back in getElementHandler. Numbers are written
     * as decimal strings.
     */
    protected void addElements(Element aParent) 
    {
        Element e = aParent.addElement("weekOfMonth");
        e.addAttribute("value", weekOfMonth+"");
        
        e= aParent.addElement("dayOfWeek");
        e.addAttribute("value", dayOfWeek);
        
        e = aParent.addElement("monthOfYear");
        e.addAttribute("value", monthOfYear+"");

    }
    

    /* (non-Javadoc)
     * @see com.zennoza.rcl.scheduler.AbstractPersistentScheduleDetails#getElementHandler()
     */
    protected ScheduleElementHandler getElementHandler()
    {
        return new ScheduleElementHandler()
        {
            protected void subOnStart(ElementPath aElementPath, Element aElement,
                    String aTagName)
            {
                if ("weekOfMonth".equals(aTagName))
                {
                    String value = aElement.attributeValue("value");
                    // Throws NumberFormatException when the attribute is missing or is not an
                    // integer.
                    weekOfMonth = Integer.parseInt(value);
                }
                else if ("dayOfWeek".equals(aTagName))
                {
                    dayOfWeek = aElement.attributeValue("value");
                }
                else if ("monthOfYear".equals(aTagName))
                {
                    String value = aElement.attributeValue("value");
                    monthOfYear = Integer.parseInt(value);
                }

            }
        };
    }
    
    public Trigger createTrigger(
            Schedule aSchedule, 
            String aGroupName, 
            String aJobName, 
            String aJobGroupName,
            String aName,
            String calendarName)
    {
    	
        String timeStr  = ScheduleUtils.getCronTimeExpression(getStartDate());
               
        // Builds seconds, minutes, hours, "?" for day of month, the month and
        // dayOfWeek#weekOfMonth, with no year field. A start time of 02:00:00 with monthOfYear 3,
        // dayOfWeek "MON" and weekOfMonth 2 gives "0 0 2 ? 3 MON#2", the second Monday of March
        // each year.
        StringBuffer cronExpression = new StringBuffer(timeStr) //0 0 2
        	.append("? ")  //no specific day of the month
        	.append(monthOfYear)
        	.append(' ')
        	.append(dayOfWeek)
        	.append('#')
        	.append(weekOfMonth);
        
        // The trigger fires no earlier than the start date, so the first run is the first matching
        // day at or after it.
        return createBaseSchedule(aGroupName, aJobName, aJobGroupName, aName, calendarName)
        	.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression.toString()))
        	.startAt(getStartDate())
        	.endAt(getEndDate())
        	.build();
    }
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.scheduler.IScheduleDetails#accept(com.zennoza.rcl.scheduler.IScheduleDetailsVisitor)
     */
    public void accept(IScheduleDetailsVisitor scheduleVisitor)
    {
        scheduleVisitor.visit(this);
    }
    
}
