package com.zennoza.rcl.scheduler;

import java.io.Serializable;
import java.util.Date;

import org.quartz.Calendar;
import org.quartz.impl.calendar.BaseCalendar;

/**
 * Calendar that includes only every n-th week, counted from the week
 * of the start date.
 *
 */
public class WeeklyIntervalCalendar extends BaseCalendar implements Calendar,Serializable 
{
	private Date startTime;
	private int intervalInWeeks = 1;
	
    public WeeklyIntervalCalendar(Date aStartDate, int aIntervalInWeeks)
    {
    	super();
    	intervalInWeeks = aIntervalInWeeks;
    	
    	java.util.Calendar cal = java.util.Calendar.getInstance();
    	if(aStartDate != null)
    		cal.setTime(aStartDate);
    	
    	// DAY_OF_WEEK is 1 for Sunday, so this moves back to the Sunday of the start week while
    	// keeping the time of day. A Wednesday (4) moves back 3 days. A null start date uses the
    	// current time.
    	cal.add(java.util.Calendar.DAY_OF_YEAR, java.util.Calendar.SUNDAY - cal.get(java.util.Calendar.DAY_OF_WEEK));
    	
    	this.startTime = cal.getTime();
    }
    
    

	/**
	 * Get the number of weeks between schedules, i.e. the weekly interval.
	 */
	public int getIntervalInWeeks() 
	{
	    return intervalInWeeks;
	}
	
	/**
	 * Sets the interval.
	 * 
	 * @param aIntervalInWeeks the interval to set
	 */
	public void setIntervalInWeeks(int aIntervalInWeeks) 
	{
	    intervalInWeeks = aIntervalInWeeks;
	}



	/**
	 * Determine the next time (in milliseconds) that is 'included' by the
	 * Calendar after the given time. Return the original value if timeStamp is
	 * included.
	 */
	public long getNextIncludedTime(long aTimeStamp) 
	{
		//Call the parent to skip the times excluded by the base calendar
	    long baseTime = super.getNextIncludedTime(aTimeStamp);
	    
	    // A later time produced by the base calendar's exclusions takes precedence.
	    if(baseTime > 0 && baseTime > aTimeStamp)
	    	aTimeStamp = baseTime;
	    
	    //If within the interval week, return the new time.
	    if(isTimeIncluded(aTimeStamp))
	    	return aTimeStamp;
	    
	    //Find out how many weeks to add
	    long difference = (startTime.getTime() - aTimeStamp);
	    // Negative when the timestamp lies after the start. Truncation keeps whole weeks only, so
	    // 15 days after the start gives -2.
	    int differenceInWeeks = (int)(difference / ((long)(7 * 24 * 60 * 60) * 1000));

	    // After the start, move to the beginning of the next included week.
	    if(difference < 0)
	    {
	    	long elapsedWeeks = -differenceInWeeks;
	    	long nextIncludedWeek = elapsedWeeks + intervalInWeeks - (elapsedWeeks % intervalInWeeks);
	    	return startTime.getTime() + nextIncludedWeek * ((long)(7 * 24 * 60 * 60) * 1000);
	    }

	    //Add the week offset to the aTimeStamp
	    java.util.Calendar cal = createJavaCalendar(aTimeStamp);
	    cal.add(java.util.Calendar.WEEK_OF_YEAR, differenceInWeeks);
	    // Moves back to the Sunday of the resulting week, keeping the time of day.
	    cal.add(java.util.Calendar.DAY_OF_YEAR, java.util.Calendar.SUNDAY - cal.get(java.util.Calendar.DAY_OF_WEEK));  //rollback to Sunday
	    
	    return cal.getTime().getTime();
	}



	/**
	 * Determine whether the given time (in milliseconds) is 'included' by the
	 * Calendar.
	 */
	public boolean isTimeIncluded(long aTimeStamp) 
	{
		//Included only if the number of weeks from the start is a multiple of the interval
	    long difference = (startTime.getTime() - aTimeStamp);
	    long differenceInWeeks = difference / ((long)(7 * 24 * 60 * 60) * 1000);
	
	    // Week counts are truncated toward zero. With interval 2, times falling 0, 2, 4 and so on
	    // whole weeks from the start Sunday are included and the rest are excluded. An interval of
	    // 0 makes the modulo throw.
	    return (super.isTimeIncluded(aTimeStamp) && (differenceInWeeks % intervalInWeeks) == 0);
	}
}
