/*
 * Configures a daily schedule that repeats every N hours, N taken from the mutable interval
 * string, and clears every weekday flag so no weekly days remain set.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

public class ScheduleDetailByDayHourInterval implements IScheduleDetail {

	String interval;

	public ScheduleDetailByDayHourInterval(String interval) {
		this.interval = interval;
	}

	public String getInterval() {
		return interval;
	}

	public void setInterval(String interval) {
		this.interval = interval;
	}

	@Override
	public void applyToSchedule(ISchedule schedule) {
		schedule.setDailyPeriod("hour");
		// The interval is parsed only when applied, so a value from setInterval such as "6" is
		// checked here; text that is not a number throws NumberFormatException.
		schedule.setEveryNPeriods(new BigInteger(interval).longValue());
		schedule.setType("daily");
		schedule.setWeeklyMonday(false);
		schedule.setWeeklyTuesday(false);
		schedule.setWeeklyWednesday(false);
		schedule.setWeeklyThursday(false);
		schedule.setWeeklyFriday(false);
		schedule.setWeeklySaturday(false);
		schedule.setWeeklySunday(false);
	}
	
	

}
