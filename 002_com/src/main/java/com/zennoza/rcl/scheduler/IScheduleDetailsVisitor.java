/*
 * Double-dispatch interface over the nine schedule detail kinds. Each details class shown calls
 * visit(this) from accept, so the compiler picks the overload that matches its concrete type.
 */
package com.zennoza.rcl.scheduler;

/**
 * Visitor (GOF) for the ScheduleDetails object.
 */
public interface IScheduleDetailsVisitor
{
    public void visit(DailyScheduleDetails scheduleDetails);

    public void visit(HourlyScheduleDetails scheduleDetails);

    public void visit(MinutelyScheduleDetails scheduleDetails);

    public void visit(MonthlyScheduleDetails scheduleDetails);

    public void visit(OnceScheduleDetails scheduleDetails);

    public void visit(RelativeMonthlyScheduleDetails scheduleDetails);

    public void visit(RelativeYearlyScheduleDetails scheduleDetails);

    public void visit(WeeklyScheduleDetails scheduleDetails);

    public void visit(YearlyScheduleDetails scheduleDetails);
}
