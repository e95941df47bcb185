package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.Incident;

import java.util.Date;
import java.util.List;

/**
 * The public contract for accessing persistent incidents.
 * Implements part of the Data Access Object (DAO) pattern.
 */
public interface IIncidentDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "incidentDao";
	
	/**
	 * Selects a incident based on its persistence identifier.
	 * 
	 * @param anId a persistence identifier corresponding to an incident
	 * @return an incident corresponding to the specified identifier
	 */
	public Incident selectById(Long anId);
	
	/**
	 * Selects all incidents that expired before a reference date.
	 * 
	 * @param aReferenceDate the reference date
	 * @return a list of incidents that expired before the reference date
	 */
	public List selectExpiredBefore(Date aReferenceDate);
	
	/**
	 * Selects all incidents that happened between two dates.
	 * 
	 * @param aReferenceDate1 the first reference date
	 * @param aReferenceDate2 the second reference date
	 * @return a list of incidents that happened between the reference dates
	 */
	public List selectBetweenDates(Date aReferenceDate1, Date aReferenceDate2);

	/**
	 * Selects all incidents that happened before the date
	 * 
	 * @param aReferenceDate the reference date
	 * @return a list of incidents that happened before the reference date
	 */
	public List selectBeforeDate(Date aReferenceDate);
	
	/**
	 * Selects all incidents that happened after the date
	 * 
	 * @param aReferenceDate the reference date
	 * @return a list of incidents that happened after the reference date
	 */
	public List selectAfterDate(Date aReferenceDate);
	
	/**
	 * Selects all incidents based on the user that created them
	 * 
	 * @param userName the name of the user
	 * @return a list of incidents created by the specified user
	 */
	public List selectByUser(String userName);
}
