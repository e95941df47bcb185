package com.zennoza.rcl.scheduler;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.Validate;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.CronScheduleBuilder;
import org.quartz.Trigger;

/**
 * <code>RelativeMonthlyScheduleDetails</code> contains setting specific to a monthly
 * relative report schedule.
 * <p>
 */
public class RelativeMonthlyScheduleDetails extends AbstractScheduleDetails
{
    int weekOfMonth;
    String dayOfWeek;
    
    /**
     * No-arg constructor necessary for dom4j ionflation
     */
    public RelativeMonthlyScheduleDetails ()
    {
        super();
    }
    
    /**
     * Creates a <code>RelativeMonthlyScheduleDetails</code> with the
     * given start date, interval, week of month, and day of week
     * 
     * @param aStartDate date and time schedule should start.
     * @param aInterval number of months between report executions.
     * @param aWeekOfMonth 
     * @param aDayOfWeek
     */
    public RelativeMonthlyScheduleDetails (Date aStartDate, int aInterval, int aWeekOfMonth, String aDayOfWeek)
    {
        super(aStartDate, aInterval);
        // dayOfWeek is copied verbatim into the cron day-of-week field in front of '#', so it must
        // hold a value Quartz accepts there.
        Validate.notEmpty(aDayOfWeek, "aDayOfWeek can not be null or empty");
        weekOfMonth = aWeekOfMonth;
        dayOfWeek = aDayOfWeek;
    }
    
    /**
     * Creates a <code>RelativeMonthlyScheduleDetails</code> with the
     * given start end date, interval, week of month, day of week,
     * 
     * @param aStartDate date and time schedule should start.
     * @param aInterval number of months between report executions.
     * @param aEndDate date and time schedule should end.
     * @param aWeekOfMonth 
     * @param aDayOfWeek
     */
    public RelativeMonthlyScheduleDetails (
    	Date aStartDate, int aInterval, Date aEndDate, int aWeekOfMonth, String aDayOfWeek)
    {
        super(aStartDate, aInterval, aEndDate);
        weekOfMonth = aWeekOfMonth;
        dayOfWeek = aDayOfWeek;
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
     * Tag names written here must match those read back in getElementHandler.
     */
    protected void addElements(Element aParent) 
    {
        Element e = aParent.addElement("weekOfMonth");
        e.addAttribute("value", weekOfMonth+"");
        
        e= aParent.addElement("dayOfWeek");
        e.addAttribute("value", dayOfWeek);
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
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartDate());
        // Calendar.MONTH counts from 0, so adding 1 matches the cron month field, which runs 1 to
        // 12. The month is read in the JVM default time zone.
        int currentMonth = calendar.get(Calendar.MONTH)+1;
       
        // Picks the first month of the cron step so that the step passes through the start month.
        // A start in May (5) with interval 3 gives 5 % 3 = 2, so "2/3" fires in months 2, 5, 8 and
        // 11. A start in June (6) gives 0, so the interval itself is used, and "3/3" fires in
        // months 3, 6, 9 and 12. An interval of 0 makes the modulo throw ArithmeticException.
        int increment =  (currentMonth % getInterval() == 0)? getInterval() : currentMonth % getInterval();
        
        // The fields so far are seconds, minutes, hours, "?" for day of month and the month step,
        // e.g. "0 30 2 ? 2/3 ". The day-of-week field is appended directly after the trailing
        // space.
        StringBuffer cronExpression = new StringBuffer(timeStr)
        	.append("?")
        	.append(" "+increment + "/"+getInterval())
        	.append(" ");
        
        //1.  Every second
        //2.  Every minute
        //3.  Every hour
        //4.  Every day of month
        //5.  Every month
        //6.  Every day of week 
        //7.  Year - Optional 
        
        //weekOfMonth, dayOfWeek
        cronExpression.append(dayOfWeek).append('#').append(weekOfMonth);
        // The year field is every year. Together with dayOfWeek#weekOfMonth this gives e.g. "0 30
        // 2 ? 2/3 MON#1 * ", the first Monday of every third month.
        cronExpression.append(" * ");
        
        return createBaseSchedule(
        		aGroupName, 
        		aJobName, 
        		aJobGroupName, 
        		aName,
        		calendarName) 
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
