/*
 * Turns a schedule into a trigger-driven one bound to the named trigger, with a fixed period count
 * of one and all weekday flags cleared.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

import java.math.BigInteger;

public class ScheduleDetailByTrigger implements IScheduleDetail {

	
	String triggerName;

	public ScheduleDetailByTrigger(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	@Override
	public void applyToSchedule(ISchedule schedule) {
		// The count is the constant 1 and nothing is parsed, so unlike the interval classes no
		// NumberFormatException can arise; the trigger name is passed on as it stands.
		schedule.setEveryNPeriods(new BigInteger("1").longValue());
		schedule.setType("trigger");
		schedule.setTriggerName(triggerName);
		schedule.setWeeklyMonday (false);
		schedule.setWeeklyTuesday (false);
		schedule.setWeeklyWednesday (false);
		schedule.setWeeklyThursday (false);
		schedule.setWeeklyFriday (false);
		schedule.setWeeklySaturday (false);
		schedule.setWeeklySunday (false);
		
	}
	
	

}
