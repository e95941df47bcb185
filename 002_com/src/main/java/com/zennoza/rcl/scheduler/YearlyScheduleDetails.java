package com.zennoza.rcl.scheduler;

import java.util.Date;

import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.CronScheduleBuilder;
import org.quartz.Trigger;

/**
 * <code>YearlyScheduleDetails</code> contains setting specific to a yearly
 * absolute report schedule.
 * <p>
 */
public class YearlyScheduleDetails extends AbstractScheduleDetails
{
    /**
     * Used directly as the cron day-of-month value, 1 to 31.
     */
    int dayOfMonth;
    /**
     * Used directly as the cron month, so it counts 1 to 12, not from 0 as
     * java.util.Calendar.MONTH does.
     */
    int monthOfYear;
    
    /**
     * No-arg constructor necessary for dom4j ionflation
     */
    public YearlyScheduleDetails ()
    {
        super();
    }
    
    /**
     * Creates a <code>YearlyScheduleDetails</code> with the
     * given start date, day of month, and monthOfYear
     * 
     * @param aStartDate date and time schedule should start.
     * @param aDayOfMonth day running in month.
     * @param aMonthOfYear month running in year.
     */
    public YearlyScheduleDetails (Date aStartDate, int aDayOfMonth, int aMonthOfYear)
    {
        super(aStartDate, 0); //interval is 0, not used.
        dayOfMonth = aDayOfMonth;
        monthOfYear = aMonthOfYear;
    }
    
    
    /**
     * Creates a <code>YearlyScheduleDetails</code> with the
     * given start end date, day of month, and monthOfYear
     * 
     * @param aStartDate date and time schedule should start.
     * @param aEndDate date and time schedule should end.
     * @param aDayOfMonth day running in month.
     * @param aMonthOfYear month running in year.
     */
    public YearlyScheduleDetails (Date aStartDate, Date aEndDate, int aDayOfMonth, int aMonthOfYear)
    {
        super(aStartDate, 0, aEndDate); //interval is 0, not used.
        dayOfMonth = aDayOfMonth;
        monthOfYear = aMonthOfYear;
    }
    

    /**
     * Returns the dayOfMonth.
     */
    public int getDayOfMonth ()
    {
        return dayOfMonth;
    }
    
    /**
     * Sets the dayOfMonth.
     * 
     * @param aDayOfMonth the dayOfMonth to set
     */
    public void setDayOfMonth (int aDayOfMonth)
    {
        this.dayOfMonth = aDayOfMonth;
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
     * Tag names written here must match those read back in getElementHandler. Values are written
     * as decimal strings.
     */
    protected void addElements(Element aParent) 
    {
        Element e = aParent.addElement("dayOfMonth");
        e.addAttribute("value", dayOfMonth+"");
        
        e= aParent.addElement("monthOfYear");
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
                if ("dayOfMonth".equals(aTagName))
                {
                    String value = aElement.attributeValue("value");
                    // Throws NumberFormatException when the attribute is missing or is not an
                    // integer.
                    dayOfMonth = Integer.parseInt(value);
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
        // Produces seconds, minutes, hours, day of month, month and "?" for day of week, with no
        // year field. A start time of 02:00:00 with dayOfMonth 15 and monthOfYear 6 gives "0 0 2
        // 15 6 ?", 15 June every year.
        String timeStr  = ScheduleUtils.getCronTimeExpression(getStartDate());
        
        //1.  Every second
        //2.  Every minute
        //3.  Every hour
        //4.  Every day of month *
        //5.  Every month *
        //6.  Every day of week (? this one) *
        //7.  Year - Optional 

        StringBuffer cronExpression = new StringBuffer(timeStr)
            .append(dayOfMonth)
            .append(' ')
            .append(monthOfYear)
        	.append(" ?");  //no specific day of the week.
        	
        // Only the time of day comes from the start date; day and month come from the fields. The
        // first run is the first matching date at or after the start date.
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
