/*
 * Configures a schedule to run every N days, with N parsed from the interval string, as a daily
 * schedule with all seven weekday flags cleared.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

public class ScheduleDetailByDayDayInterval implements IScheduleDetail {

	String	interval;

	public ScheduleDetailByDayDayInterval(String interval) {
		super();
		this.interval = interval;
	}

	@Override
	public void applyToSchedule(ISchedule schedule) {
		schedule.setDailyPeriod("day");
		// "3" gives a count of 3; a non-numeric or null interval throws here, after the daily
		// period has already been written.
		schedule.setEveryNPeriods(new BigInteger(interval).longValue());
		schedule.setType("daily");
		schedule.setWeeklyMonday (false);
		schedule.setWeeklyTuesday (false);
		schedule.setWeeklyWednesday (false);
		schedule.setWeeklyThursday (false);
		schedule.setWeeklyFriday (false);
		schedule.setWeeklySaturday (false);
		schedule.setWeeklySunday (false);

		
	}
	
	

}
