/*
 * Target that accepts schedules, either unnamed or with a given name.
 */
package com.zennoza.rcl.crn;

public interface ICrnSchedulable {
	void addSchedule(CrnSchedule aSchedule);

	void addSchedule(CrnSchedule aSchedule, String aName);
}
