/*
 * Renders a schedule's details as HTML table rows for a property panel. Each visit appends the
 * rows for one kind of schedule to a shared buffer, and getPropertyPanelHtml returns what has
 * accumulated. Rows come from createTableRow. Every kind except the one-time schedule starts with
 * the start date row and the optional end date row from addStartAndEndDate. Since the buffer is
 * only ever appended to, visiting several details objects with one renderer yields all their rows
 * in visit order.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.util.RclDateFormatUtils;

public class ScheduleDetailsPropertyPanelRenderer extends AbstractScheduleDetailVisitor {

	/**
	 * Holds the rows of every visit so far and is never cleared.
	 */
	private StringBuffer out = new StringBuffer();

	public void visit(DailyScheduleDetails aDailyScheduleDetails) {

		out.append(addStartAndEndDate(aDailyScheduleDetails));
		out.append(createTableRow("Interval", Integer.valueOf(aDailyScheduleDetails.getInterval())));

		int numExecutions = aDailyScheduleDetails.getNumberOfExecutions();
		// -1 from getNumberOfExecutions is shown as "Repeat Indefinitely"; any other count, e.g.
		// 5, is boxed and shown as 5.
		out.append(createTableRow("Number of Executions", (numExecutions == -1 ? "Repeat Indefinitely" : Integer.valueOf(numExecutions))));

	}

	public void visit(HourlyScheduleDetails aHourlyScheduleDetails) {

		out.append(addStartAndEndDate(aHourlyScheduleDetails));
		out.append(createTableRow("Interval", Integer.valueOf(aHourlyScheduleDetails.getInterval())));

		int numExecutions = aHourlyScheduleDetails.getNumberOfExecutions();
		out.append(createTableRow("Number of Executions", (numExecutions == -1 ? "Repeat Indefinitely" : Integer.valueOf(numExecutions))));

	}

	public void visit(MinutelyScheduleDetails aMinutelyScheduleDetails) {

		out.append(addStartAndEndDate(aMinutelyScheduleDetails));
		out.append(createTableRow("Interval", Integer.valueOf(aMinutelyScheduleDetails.getInterval())));

		int numExecutions = aMinutelyScheduleDetails.getNumberOfExecutions();
		out.append(createTableRow("Number of Executions", (numExecutions == -1 ? "Repeat Indefinitely" : Integer.valueOf(numExecutions))));
	}

	public void visit(MonthlyScheduleDetails aMonthlyScheduleDetails) {

		out.append(addStartAndEndDate(aMonthlyScheduleDetails));
		out.append(createTableRow("Interval", Integer.valueOf(aMonthlyScheduleDetails.getInterval())));
		out.append(createTableRow("Day of the Month", Integer.valueOf(aMonthlyScheduleDetails.getDayOfMonth())));
	}

	public void visit(OnceScheduleDetails aOnceScheduleDetails) {
		// A one-time schedule gets only this row, labelled "Start Date", and never an end date row
		// because it skips addStartAndEndDate.
		out.append(createTableRow("Start Date", RclDateFormatUtils.formatDateAndTime(aOnceScheduleDetails.getStartDate())));
	}

	public void visit(RelativeMonthlyScheduleDetails aRelativeMonthlyScheduleDetails) {

		out.append(addStartAndEndDate(aRelativeMonthlyScheduleDetails));
		out.append(createTableRow("Interval", Integer.valueOf(aRelativeMonthlyScheduleDetails.getInterval())));
		out.append(createTableRow("Day of the Week", aRelativeMonthlyScheduleDetails.getDayOfWeek()));
		out.append(createTableRow("Week of the Month", Integer.valueOf(aRelativeMonthlyScheduleDetails.getWeekOfMonth())));

	}

	public void visit(RelativeYearlyScheduleDetails aRelativeYearlyScheduleDetails) {

		out.append(addStartAndEndDate(aRelativeYearlyScheduleDetails));
		out.append(createTableRow("Interval", Integer.valueOf(aRelativeYearlyScheduleDetails.getInterval())));
		out.append(createTableRow("Day of the Week", aRelativeYearlyScheduleDetails.getDayOfWeek()));
		out.append(createTableRow("Week of the Month", Integer.valueOf(aRelativeYearlyScheduleDetails.getWeekOfMonth())));
		out.append(createTableRow("Month of the Year", Integer.valueOf(aRelativeYearlyScheduleDetails.getMonthOfYear())));
	}

	public void visit(WeeklyScheduleDetails aWeeklyScheduleDetails) {

		out.append(addStartAndEndDate(aWeeklyScheduleDetails));

		boolean first = true;
		// Only the first day's row carries the "Days of the Week" label; later days get an empty
		// label so they stack under it. For days Mon and Wed the label cells read "Days of the
		// Week:" and ":".
		for (String day : aWeeklyScheduleDetails.getDaysOfWeek()) {
			if (first) {
				out.append(createTableRow("Days of the Week", day));
				first = false;
			} else {
				out.append(createTableRow("", day));
			}
		}
	}

	public void visit(YearlyScheduleDetails aYearlyScheduleDetails) {

		out.append(addStartAndEndDate(aYearlyScheduleDetails));
		out.append(createTableRow("Day of the Month", Integer.valueOf(aYearlyScheduleDetails.getDayOfMonth())));
		out.append(createTableRow("Month of the Year", Integer.valueOf(aYearlyScheduleDetails.getMonthOfYear())));

	}

	/**
	 * Prints the whole buffer to standard output, then returns it with leading and trailing
	 * whitespace trimmed; the buffer is left as it is, so later visits keep adding to it.
	 */
	public String getPropertyPanelHtml() {
		System.out.println(out.toString());
		return out.toString().trim();

	}

	/**
	 * The start date row is always added, labelled "StartDate"; the end date row follows only when
	 * getEndDate is not null.
	 */
	private String addStartAndEndDate(AbstractScheduleDetails aDetails) {
		StringBuffer startEnd = new StringBuffer();
		startEnd.append(createTableRow("StartDate", RclDateFormatUtils.formatDateAndTime(aDetails.getStartDate())));
		if (aDetails.getEndDate() != null) {
			startEnd.append(createTableRow("End Date", RclDateFormatUtils.formatDateAndTime(aDetails.getEndDate())));
		}
		return startEnd.toString();
	}

	/**
	 * The value goes through StringBuffer.append(Object), so a null value renders as "null"; the
	 * label cell always ends with a colon, even for an empty label.
	 */
	private String createTableRow(final String aLabel, final Object aValue) {
		StringBuffer row = new StringBuffer();
		row.append("<tr>");
		row.append("<td class=\"propertyLabel\" width=125>").append(aLabel).append(":</td>");
		row.append("<td class=\"propertyValue\"><b>").append(aValue).append("</b></td>");
		row.append("</tr>");

		return row.toString();
	}

}
