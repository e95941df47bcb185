package com.zennoza.rcl.service;

/**
 * Policy for cleaning up old incident report logs
 *
 */
public interface IIncidentCleanupPolicy {
	public static final String BEAN_NAME = "incidentCleanupPolicy";
	
	public void deleteOldIncidents();

	/**
	 * Held as a primitive int, so the value is never null.
	 */
	public int getDaysOld();
	
	public void setDaysOld(int daysOld);
	
	
	
}
