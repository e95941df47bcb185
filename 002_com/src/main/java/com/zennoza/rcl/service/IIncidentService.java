package com.zennoza.rcl.service;

import com.zennoza.rcl.core.Incident;

import java.util.Date;
import java.util.List;

/**
 * Service for persisting and managing incident report logs
 *
 */
public interface IIncidentService {
	public final static String BEAN_NAME = "incidentService";
	
	public void saveIncidentReport(Incident incident);

	/**
	 * @param incidentPk
	 * @return Incident
	 */
	public Incident getIncidentReport(Long incidentPk);

	public void cleanupOldIncidents();

	/**
	 * @param id
	 */
	public void deleteIncident(Long id);
	
	public List getAllIncidents();

	/**
	 * @param userName
	 * @return the incidents of the user
	 */
	public List getIncidentsByUser(String userName);
	
	/**
	 * The bounds of the three date queries are all java.util.Date values.
	 */
	public List getIncidentsBeforeDate(Date date);
	
	public List getIncidentsAfterDate(Date date);
	
	/**
	 * Both parameters are Date, so swapping them compiles, and beforeDate comes first.
	 */
	public List getIncidentsBetweenDates(Date beforeDate, Date afterDate);
	
	/**
	 * @param old
	 */
	public void setIncidentCleanupPolicyDaysOld(String old);

	/**
	 * @return String
	 */
	public String getIncidentCleanupPolicyDaysOld();


}
