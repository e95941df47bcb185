package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.service.IScheduleDetails;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.quartz.Calendar;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;

/**
 * Base class for scheduling information such as start time, end time, etc.
 */
public abstract class AbstractScheduleDetails extends AbstractPersistentScheduleDetails implements IScheduleDetails
{
	/**
	 * A helper to build the Trigger from the given details.
	 * 
	 */
	protected TriggerBuilder<Trigger> createBaseSchedule(
		String aGroupName, String aJobName, String aJobGroupName, String aName, String calendarName)
	{
		// The builder is returned unbuilt, so callers can add the schedule. A calendar is attached
		// only when the name is non-empty; null or empty leaves none.
		TriggerBuilder builder = TriggerBuilder.newTrigger()
			.withIdentity(aName, aGroupName)
			.forJob(aJobName, aJobGroupName);
		
		if (StringUtils.isNotEmpty(calendarName))
		{
			builder.modifiedByCalendar(calendarName);
		}

		return builder;
	}

	
	protected AbstractScheduleDetails()
	{
		super();
	}


	/**
	 * @param aStartDate
	 * @param aInterval
	 */
	protected AbstractScheduleDetails(Date aStartDate, int aInterval)
	{
		super(aStartDate, aInterval);
	}
	
	
	/**
	 * @param aStartDate
	 * @param aInterval
	 * @param aEndDate
	 */
	protected AbstractScheduleDetails(Date aStartDate, int aInterval, Date aEndDate)
	{
		super(aStartDate, aInterval, aEndDate);
	}
	

	/**
	 * Returns null by default.
	 */
	public Calendar createCalendar()
	{
		// Subclasses that need a Quartz Calendar override this; null means none.
		return null;
	}

	
	/**
	 * Simple logic to decrease the number of executions by one.
	 */
    public int getRepeatCount(int aNumberOfExecutions)
    {
    	// Quartz counts repeats after the first firing, so 5 executions give a repeat count of 4.
    	// Zero and negatives pass through unchanged, so -1 stays Quartz's repeat-indefinitely
    	// value.
    	return (aNumberOfExecutions <= 0 ? aNumberOfExecutions : aNumberOfExecutions -1);
    }

}
