/*
 * Describes a schedule that repeats every N calendar days and turns it into a Quartz
 * calendar-interval trigger. The start date, interval and optional end date are kept by the
 * parent. This class adds an execution count, which addElements writes to the persisted XML and
 * the element handler reads back. accept lets a visitor dispatch to its overload for this type.
 */
package com.zennoza.rcl.scheduler;

import java.util.Date;

import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.quartz.CalendarIntervalScheduleBuilder;
import org.quartz.Trigger;

public class DailyScheduleDetails extends AbstractScheduleDetails {

	/**
	 * -1 is the value when no count is given. It is written out as "-1" and parsed back unchanged.
	 */
	private int numberOfExecutions = -1;
	
	public DailyScheduleDetails () {
	}
	
	public DailyScheduleDetails (Date aStartDate, int aInterval) {
		super (aStartDate, aInterval);
	}
	
	public DailyScheduleDetails (Date aStartDate, int aInterval, int aNumberOfExecutions) {
		super (aStartDate, aInterval);
		this.numberOfExecutions = aNumberOfExecutions;
	}
	
	public DailyScheduleDetails (Date aStartDate, int aInterval, Date aEndDate) {
		super (aStartDate, aInterval, aEndDate);
	}
	
	public DailyScheduleDetails (Date aStartDate, int aInterval, Date aEndDate, int aNumberOfExecutions) {
		super (aStartDate, aInterval, aEndDate);
		this.numberOfExecutions = aNumberOfExecutions;
	}
	
	protected void addElements (Element aParent) {
		aParent.addElement ("numberOfExecutions").addAttribute ("value", getNumberOfExecutions () + "");
	}

	protected AbstractPersistentScheduleDetails.ScheduleElementHandler getElementHandler () {
		return new AbstractPersistentScheduleDetails.ScheduleElementHandler () {
			// Reacts only to the numberOfExecutions tag. A missing or non-numeric value attribute
			// makes Integer.parseInt throw NumberFormatException.
			protected void subOnStart (ElementPath aElementPath, Element aElement, String aTagName) {
				if ("numberOfExecutions".equals (aTagName)) {
					String executionStr = aElement.attributeValue ("value");
					setNumberOfExecutions (Integer.parseInt (executionStr));
				}
			}
		};
	}
	@Override
	public Trigger createTrigger (Schedule aSchedule, String aGroupName, String aJobName, String aJobGroupName, String aName, String calendarName) {
		// The interval counts calendar days, so an interval of 2 starting Monday 09:00 fires
		// Monday, Wednesday, Friday and so on at 09:00, keeping the wall-clock time across
		// daylight-saving changes. calendarName and the job identity are applied by
		// createBaseSchedule.
		return (createBaseSchedule (aGroupName, aJobName, aJobGroupName, aName, calendarName)
				.withSchedule (CalendarIntervalScheduleBuilder.calendarIntervalSchedule().withIntervalInDays (getInterval()))
				.startAt (getStartDate ()) 
				.endAt (getEndDate ())
				.build ());	
	}
	
	public int getNumberOfExecutions () {
		return numberOfExecutions;
	}
	
	public void setNumberOfExecutions (int aNumberOfExecutions) {
		this.numberOfExecutions = aNumberOfExecutions;
	}
	
	@Override
	public void accept (IScheduleDetailsVisitor scheduleVisitor) {
		scheduleVisitor.visit (this);
	}
}
