package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.core.dao.IIncidentDao;
import com.zennoza.rcl.service.IIncidentCleanupPolicy;
import com.zennoza.rcl.service.IIncidentService;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default implementation of {@link IIncidentService} which is intended to be used as a Spring bean.
 * Any client looking to use this service should get a reference to the Spring singleton bean implementation,
 * and set a dao on it if necessary. In general there is little configuration necessary in this case.
 * 
 * @see IIncidentService
 * @see IIncidentCleanupPolicy
 */
public class IncidentService implements IIncidentService {
    
    private static final Log log = LogFactory.getLog(IncidentService.class);

    protected IIncidentDao incidentDao;
    /**
     * There is no default policy. cleanupOldIncidents and the days-old accessors need one set
     * first.
     */
    private IIncidentCleanupPolicy incidentCleanupPolicy;

    public IIncidentDao getIncidentDao() {
        return incidentDao;
    }
    
    public void setIncidentDao(IIncidentDao aIncidentDao) {
        incidentDao = aIncidentDao;
    }

    public void saveIncidentReport(Incident aIncident) {
        incidentDao.saveOrUpdate(aIncident);
    }
    
    public Incident getIncidentReport(Long aId) {
        return incidentDao.selectById(aId);
    }
    
    /**
     * This delegates to the cleanup policy. IncidentCleanupPolicy logs its own failures, so the
     * completion message appears even when some deletions failed.
     */
    public void cleanupOldIncidents() {
        
        log.info("cleaning up old Incidents...");
        incidentCleanupPolicy.deleteOldIncidents();
        log.info("cleanup of old Incidents complete");
    }

    /**
     * The id goes straight to the DAO; no null check is made here.
     */
    public void deleteIncident(Long anId) {
        incidentDao.delete(anId);
    }
    
    public List getAllIncidents() {
        return incidentDao.selectByUser("");
    }
    
    public List getIncidentsBetweenDates(Date aStartDate, Date aEndDate) {
        return incidentDao.selectBetweenDates(aStartDate, aEndDate);
    }

    public List getIncidentsAfterDate(Date aStartDate) {
        return incidentDao.selectAfterDate(aStartDate);
    }
    
    public List getIncidentsBeforeDate(Date anEndDate) {
        return incidentDao.selectBeforeDate(anEndDate);
    }    

    public List getIncidentsByUser(String aUser) {
        return incidentDao.selectByUser(aUser);
    }    
    
    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IIncidentService#setIncidentCleanupPolicyDaysOld(java.lang.String)
     */
    public void setIncidentCleanupPolicyDaysOld(String aNumberOfDaysOld) {
        
        // The day count arrives as text. A non-numeric value or a missing policy is logged, and
        // the previous setting is kept.
        try {
            incidentCleanupPolicy.setDaysOld(Integer.parseInt(aNumberOfDaysOld));
            log.info("number of days until considered an old incident has been changed successfully");
        }
        catch (Exception e) {
            log.error("Exception trying to set number of days old for deletion ", e);
        }
    }

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IIncidentService#getIncidentCleanupPolicyDaysOld()
     */
    public String getIncidentCleanupPolicyDaysOld() {
        // The policy keeps the count negative, so it is negated back: a value set as "14" reads
        // back as "14".
        return Integer.toString(0 - incidentCleanupPolicy.getDaysOld());
    }

    public IIncidentCleanupPolicy getIncidentCleanupPolicy() {
        return incidentCleanupPolicy;
    }

    public void setIncidentCleanupPolicy(IIncidentCleanupPolicy aPolicy) {
        incidentCleanupPolicy = aPolicy;
    }
}
