/*
 * Gives every visit overload an empty body, so a subclass of this visitor overrides only the
 * schedule kinds it wants to render or inspect. Any kind it leaves alone is silently skipped when
 * a details object accepts the visitor.
 */
package com.zennoza.rcl.scheduler;

public class AbstractScheduleDetailVisitor implements IScheduleDetailsVisitor {

	public void visit(DailyScheduleDetails aDailyScheduleDetails) {
	}

	public void visit(HourlyScheduleDetails aHourlyScheduleDetails) {

	}

	public void visit(MinutelyScheduleDetails aMinutelyScheduleDetails) {
	}

	public void visit(MonthlyScheduleDetails aMonthlyScheduleDetails) {
	}

	public void visit(OnceScheduleDetails aOnceScheduleDetails) {

	}

	public void visit(RelativeMonthlyScheduleDetails aRelativeMonthlyScheduleDetails) {

	}

	public void visit(RelativeYearlyScheduleDetails aRelativeYearlyScheduleDetails) {

	}

	public void visit(WeeklyScheduleDetails aWeeklyScheduleDetails) {

	}

	public void visit(YearlyScheduleDetails aYearlyScheduleDetails) {

	}

}
