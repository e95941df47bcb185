package com.zennoza.rcl.scheduler;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.Calendar;
import org.quartz.CronScheduleBuilder;
import org.quartz.Trigger;

/**
 * <code>WeeklyScheduleDetails</code> contains setting specific to a weekly relative report schedule.
 * <p>
 */
public class WeeklyScheduleDetails extends AbstractScheduleDetails
{
    String[] daysOfWeek;
    /**
     * Separates the days in the persisted attribute, so a day value must not contain '|'.
     */
    private static final char DAY_SEPARATOR='|'; 
    
    
    /**
     * No-arg constructor necessary for dom4j ionflation
     */
    public WeeklyScheduleDetails ()
    {
        super();
    }
    
    /**
     * Creates a <code>WeeklyScheduleDetails</code> with the
     * given start end date and day of week
     * 
     * @param aStartDate date and time schedule should start.
     * @param aInterval number of weeks between report executions.
     * @param aDaysOfWeek days of week.
     */
    public WeeklyScheduleDetails (
            Date aStartDate, int aInterval, String[] aDaysOfWeek)
    {
        super(aStartDate, aInterval);
        // Every entry becomes part of the cron day-of-week list, so at least one day is required.
        Validate.notEmpty(aDaysOfWeek, "aDaysOfWeek can not be null or empty");
        daysOfWeek = aDaysOfWeek;
    }
    
    /**
     * Creates a <code>WeeklyScheduleDetails</code> with the
     * given start end date and day of week
     * 
     * @param aStartDate date and time schedule should start.
     * @param aInterval number of weeks between report executions.
     * @param aEndDate date and time schedule should end.
     * @param aDaysOfWeek days of week.
     */
    public WeeklyScheduleDetails (
        Date aStartDate, int aInterval, Date aEndDate, String[] aDaysOfWeek)
    {
        super(aStartDate, aInterval, aEndDate);
        daysOfWeek = aDaysOfWeek;
    }
 

    /**
	 * Returns the daysOfWeek.
	 */
	public String[] getDaysOfWeek() 
	{
	    return daysOfWeek;
	}

	/**
	 * Sets the daysOfWeek.
	 * 
	 * @param aDaysOfWeek the daysOfWeek to set
	 */
	public void setDaysOfWeek(String[] aDaysOfWeek) 
	{
        Validate.notEmpty(aDaysOfWeek, "aDaysOfWeek can not be null or empty");
        this.daysOfWeek = aDaysOfWeek;
	}
	
    
    protected void addElements(Element aParent) 
    {
        Element e= aParent.addElement("daysOfWeek");
        // {"MON","WED"} is stored as "MON|WED", and the handler splits it back on the same
        // separator.
        e.addAttribute("value", StringUtils.join(daysOfWeek, DAY_SEPARATOR));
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
                if ("daysOfWeek".equals(aTagName))
                {
                    String value = aElement.attributeValue("value");
                    // StringUtils.split drops empty tokens, so "MON||WED" reads back as two days.
                    daysOfWeek = StringUtils.split(value, DAY_SEPARATOR);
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
        // The week interval is not part of this expression, which fires on the selected days of
        // every week. Intervals above 1 depend on the calendar from createCalendar.
        StringBuffer cronExpression = new StringBuffer(timeStr) //0 0 2
        	.append("? ")  //no specific day of the month
        	.append("* "); //every month
        
        //the selected days of the week
        StringBuffer days = new StringBuffer();
        for(int i =0; i < daysOfWeek.length; i++)
        {
        	String weeklyDay = daysOfWeek[i];
            days.append(weeklyDay).append(' ');
        }
        
        // Joins the days with commas for the cron day-of-week field. For example, {"MON","WED"} at
        // 02:00:00 gives "0 0 2 ? * MON,WED". A day value containing a space would also be split
        // at that space.
        cronExpression.append(days.toString().trim().replace(' ', ','));
        
        return createBaseSchedule(aGroupName, aJobName, aJobGroupName, aName, calendarName) 
	        	.withSchedule(CronScheduleBuilder.cronSchedule(cronExpression.toString()))
	        	.startAt(getStartDate())
	        	.endAt(getEndDate())
	        	.build();
    }
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.scheduler.AbstractScheduleDetails#createCalendar()
     */
    public org.quartz.Calendar createCalendar()
    {
    	//The cron expression cannot express patterns like 'every second week'.
    	//If the 'interval' is greater than 1, a WeeklyIntervalCalendar counts the weeks from the start date.
        return getInterval() > 1 ? new WeeklyIntervalCalendar(getStartDate(), getInterval()) : null;
    }
    
    
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.scheduler.IScheduleDetails#accept(com.zennoza.rcl.scheduler.IScheduleDetailsVisitor)
     */
    public void accept(IScheduleDetailsVisitor scheduleVisitor)
    {
        scheduleVisitor.visit(this);
    }
}
