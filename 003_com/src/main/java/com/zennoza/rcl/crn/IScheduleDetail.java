/*
 * Schedule detail that writes its own settings onto a given schedule.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.ISchedule;

public interface IScheduleDetail {
	void applyToSchedule(ISchedule aSchedule);
}
