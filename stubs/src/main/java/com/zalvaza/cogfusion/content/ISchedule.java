// Stand-in for the BI client library (com.zalvaza.cogfusion), written from the project's callers: the client interface ISchedule, with the members the callers use
package com.zalvaza.cogfusion.content;

import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.option.IOption;
import java.util.Calendar;
import java.util.List;

public interface ISchedule extends IUiClass {
	Calendar getEndDate();
	void setEndDate(Calendar aEndDate);
	String getEndType();
	void setEndType(String aEndType);
	List<IOption> getOptions();
	void setOptions(List<IOption> aOptions);
	Calendar getStartDate();
	void setStartDate(Calendar aStartDate);
	void setActive(boolean aActive);
	void setCredential(List<IBaseClass> aCredential);
	void setDailyPeriod(String aPeriod);
	void setDisabled(boolean aDisabled);
	void setEveryNPeriods(long aPeriods);
	void setMonthlyAbsoluteDay(long aDay);
	void setMonthlyRelativeDay(String aDay);
	void setParameters(List<IParameterValue> aParameters);
	void setTriggerName(String aName);
	void setType(String aType);
	void setWeeklyMonday(boolean aMonday);
	void setWeeklyTuesday(boolean aTuesday);
	void setWeeklyWednesday(boolean aWednesday);
	void setWeeklyThursday(boolean aThursday);
	void setWeeklyFriday(boolean aFriday);
	void setWeeklySaturday(boolean aSaturday);
	void setWeeklySunday(boolean aSunday);
	void setYearlyRelativeDay(String aDay);
	void setYearlyRelativeMonth(String aMonth);
	void setYearlyRelativeWeek(String aWeek);
}
