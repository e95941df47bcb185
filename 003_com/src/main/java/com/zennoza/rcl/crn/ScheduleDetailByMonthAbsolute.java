/*
 * Configures a monthly schedule on a fixed day of the month with a period count; both numbers
 * arrive as strings and are parsed only when applied. Weekday flags are cleared, and no daily
 * period is set here.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

public class ScheduleDetailByMonthAbsolute implements IScheduleDetail {

	String interval;
	String date;
	

	public ScheduleDetailByMonthAbsolute(String interval, String date) {
		this.interval = interval;
		this.date = date;
	}
	
	public String getInterval() {
		return interval;
	}
	
	public void setInterval(String interval) {
		this.interval = interval;
	}
	
	public String getDate() {
		return date;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	

	@Override
	public void applyToSchedule(ISchedule schedule) {
		schedule.setEveryNPeriods(new BigInteger(interval).longValue());
		// With interval "2" and date "15" the schedule gets a period count of 2 and day 15; the
		// day is passed on without any range check.
		schedule.setMonthlyAbsoluteDay(new BigInteger(date).longValue());
		schedule.setType("monthlyAbsolute");
		schedule.setWeeklyMonday (false);
		schedule.setWeeklyTuesday (false);
		schedule.setWeeklyWednesday (false);
		schedule.setWeeklyThursday (false);
		schedule.setWeeklyFriday (false);
		schedule.setWeeklySaturday (false);
		schedule.setWeeklySunday (false);

	}
	

	
	
}
