/*
 * Extends IPersistentScheduleDetails with Quartz factory methods. One builds a Calendar, another
 * builds a Trigger from a Schedule plus trigger, job and calendar names, and a visitor hook is
 * also declared. The interface is Serializable.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.scheduler.IPersistentScheduleDetails;
import com.zennoza.rcl.scheduler.IScheduleDetailsVisitor;
import com.zennoza.rcl.scheduler.Schedule;

import java.io.Serializable;

import org.quartz.Calendar;
import org.quartz.Trigger;

public interface IScheduleDetails extends IPersistentScheduleDetails, Serializable
{
	Calendar createCalendar();

	Trigger createTrigger( Schedule pSchedule, String pTriggerName, String pTriggerGroup, String pJobName, String pJobGroup, String pCalendarName);

	void accept( IScheduleDetailsVisitor pScheduleDetailsVisitor );
}
