/*
 * Configures a daily schedule that repeats every N minutes, N parsed from the interval string,
 * with all seven weekly day flags switched off.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

public class ScheduleDetailByDayMinuteInterval implements IScheduleDetail {

	String	interval;
	public ScheduleDetailByDayMinuteInterval(String interval) {
		super();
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
		schedule.setDailyPeriod("minute");
		// For "15" this sets a count of 15; a value beyond the long range keeps only its low 64
		// bits through longValue.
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
