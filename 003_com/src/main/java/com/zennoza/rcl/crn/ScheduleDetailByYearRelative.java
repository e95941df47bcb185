/*
 * Configures a yearly relative schedule from three strings copied into the schedule as they stand.
 * The period count is fixed at one, the daily period is set to day and every weekly flag is
 * cleared.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

public class ScheduleDetailByYearRelative implements IScheduleDetail {
	
	

	/**
	 * These constants and the day names below are not consulted by this class; the constructor and
	 * setters store any string, and applyToSchedule forwards it unchecked.
	 */
	public static String FIRST ="first";
	public static String SECOND ="second";
	public static String THIRD ="third";
	public static String FOURTH ="fourth";
	public static String LAST ="last";
	
	public final static String SUNDAY ="sunday";
	public final static String MONDAY ="monday";
	public final static String TUESDAY ="tuesday";
	public final static String WEDNESDAY ="wednesday";
	public final static String THURSDAY ="thursday";
	public final static String FRIDAY ="friday";
	public final static String SATURDAY ="saturday";
	
	String relativeDay;
	String relativeWeek;
	String relativeMonth;
	
	

	public ScheduleDetailByYearRelative(String relativeDay, String relativeWeek,
			String relativeMonth) {
		super();
		this.relativeDay = relativeDay;
		this.relativeWeek = relativeWeek;
		this.relativeMonth = relativeMonth;
	}

	public String getRelativeDay() {
		return relativeDay;
	}

	public void setRelativeDay(String relativeDay) {
		this.relativeDay = relativeDay;
	}

	public String getRelativeWeek() {
		return relativeWeek;
	}

	public void setRelativeWeek(String relativeWeek) {
		this.relativeWeek = relativeWeek;
	}

	public String getRelativeMonth() {
		return relativeMonth;
	}

	public void setRelativeMonth(String relativeMonth) {
		this.relativeMonth = relativeMonth;
	}

	@Override
	public void applyToSchedule(ISchedule schedule) {
		schedule.setDailyPeriod("day");
		schedule.setEveryNPeriods(new BigInteger("1").longValue());
		schedule.setType("yearlyRelative");
		schedule.setWeeklyMonday(false);
		schedule.setWeeklyTuesday(false);
		schedule.setWeeklyWednesday(false);
		schedule.setWeeklyThursday(false);
		schedule.setWeeklyFriday(false);
		schedule.setWeeklySaturday(false);
		schedule.setWeeklySunday(false);
		// The three relative values are never parsed, so invalid text or null reaches the schedule
		// as it is rather than failing here.
		schedule.setYearlyRelativeDay(relativeDay);
		schedule.setYearlyRelativeWeek(relativeWeek);
		schedule.setYearlyRelativeMonth(relativeMonth);
		
		
		
	}

	
	
	
	

}
