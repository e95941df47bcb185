/*
 * Configures a weekly schedule with a period count parsed from the interval, turning on exactly
 * the weekday flags whose names appear in the days array and turning off the rest. Every flag is
 * written on each call, so reapplying to a schedule that had other days set replaces them.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

import org.apache.commons.lang.ArrayUtils;

public class ScheduleDetailByWeek implements IScheduleDetail{
	
	String interval;
	/**
	 * Entries must match the lowercase constants below exactly, case included; any other name is
	 * ignored.
	 */
	String[] days;
	
	public final static String SUNDAY ="sunday";
	public final static String MONDAY ="monday";
	public final static String TUESDAY ="tuesday";
	public final static String WEDNESDAY ="wednesday";
	public final static String THURSDAY ="thursday";
	public final static String FRIDAY ="friday";
	public final static String SATURDAY ="saturday";

	public ScheduleDetailByWeek(String interval, String[] days) {
		super();
		this.interval = interval;
		this.days = days;
	}




	@Override
	public void applyToSchedule(ISchedule schedule) {
		schedule.setEveryNPeriods(new BigInteger(interval).longValue());
		schedule.setType("weekly");
		// ArrayUtils.contains compares by equals and returns false for a null array, so days
		// {"monday", "Friday"} sets only Monday, and a null array clears all seven flags.
		if(ArrayUtils.contains(days, MONDAY)){
			schedule.setWeeklyMonday(true);
		}
		else{
			schedule.setWeeklyMonday(false);
		}
		if(ArrayUtils.contains(days, TUESDAY)){
			schedule.setWeeklyTuesday(true);
		}
		else{
			schedule.setWeeklyTuesday(false);
		}
		if(ArrayUtils.contains(days, WEDNESDAY)){
			schedule.setWeeklyWednesday(true);
		}
		else{
			schedule.setWeeklyWednesday(false);
		}
		if(ArrayUtils.contains(days, THURSDAY)){
			schedule.setWeeklyThursday(true);
		}
		else{
			schedule.setWeeklyThursday(false);
		}
		if(ArrayUtils.contains(days, FRIDAY)){
			schedule.setWeeklyFriday(true);
		}
		else{
			schedule.setWeeklyFriday(false);
		}
		if(ArrayUtils.contains(days, SATURDAY)){
			schedule.setWeeklySaturday(true);
		}
		else{
			schedule.setWeeklySaturday(false);
		}
		if(ArrayUtils.contains(days, SUNDAY)){
			schedule.setWeeklySunday(true);
		}
		else{
			schedule.setWeeklySunday(false);
		}

		
	}
	
	


	
	
}
