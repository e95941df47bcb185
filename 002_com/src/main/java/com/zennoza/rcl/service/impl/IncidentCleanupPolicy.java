package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.dao.IIncidentDao;
import com.zennoza.rcl.service.IIncidentCleanupPolicy;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Policy for determining which incidents are eligible for deletion and which are
 * not. The default is 14 days.
 */
public class IncidentCleanupPolicy implements IIncidentCleanupPolicy {
    
    private static final Log log = LogFactory.getLog(IncidentCleanupPolicy.class);

    /**
     * The criteria for deletion is based on when the Incident was told to have occurred. The default 
     * is 14 days, but a different value could be used. The important 
     * thing is that the value be set as a negative.
     */
    private int daysOld = -14;
    
    IIncidentDao incidentDao;
    

    /* (non-Javadoc)
     * @see com.zennoza.rcl.service.IIncidentCleanupPolicy#deleteOldIncidents()
     */
    public void deleteOldIncidents() {
        
        // Failures while selecting or deleting are logged, not thrown, so the caller keeps
        // running.
        try {
            List incidentIds = selectIncidentsToBeDeleted();
            if (incidentIds == null || incidentIds.size() == 0) {
                log.info("No Incidents are expired");
                return;
            }
            deleteIncidents(incidentIds);
        }
        catch (ThreadDeath td) {
            // The Throwable catch below would otherwise swallow ThreadDeath, so it is rethrown to
            // let a stopped thread end.
            throw td;
        }
        
        /* If any exception occurs trying to handle cleanup, we want to log
         * an error message, but otherwise allow processing to continue. */
        catch (Throwable th) {
            log.error("Error deleting old incidents", th);
        }
    }

    /**
     * Each id is deleted on its own. deleteIncident logs its own failures, so one bad id does not
     * stop the rest.
     */
    protected void deleteIncidents(List aIncidentIds) {
        
        for (Iterator it = aIncidentIds.iterator(); it.hasNext();) {
            
            Long incidentId = (Long)it.next();
            deleteIncident(incidentId);
        }
    }

    protected void deleteIncident(Long aIncidentId) {
        
        try {
            
            log.info("Deleting incident [" + aIncidentId + "] as part of cleanup");
            incidentDao.delete(aIncidentId);
            log.info("Incident [" + aIncidentId + "] was successfully deleted");
        }
        catch (Exception e) {
            log.error("Failure when deleting incident [" + aIncidentId + "]", e);
        }
    }

    /**
     * daysOld is kept negative, so adding it moves the cutoff back. With the default -14, a run at
     * noon on the 20th selects incidents that expired before noon on the 6th.
     */
    protected List selectIncidentsToBeDeleted() {
        
        Calendar now = Calendar.getInstance();
        // Calendar.add rolls across month and year boundaries, so the cutoff is correct near the
        // start of a month.
        now.add(Calendar.DAY_OF_MONTH, daysOld);
        return incidentDao.selectExpiredBefore(now.getTime());
    }

    public IIncidentDao getIncidentDao() {
        return incidentDao;
    }

    public void setIncidentDao(IIncidentDao aDao) {
        incidentDao = aDao;
    }

    public int getDaysOld() {
        return daysOld;
    }

    /**
     * The stored value is never positive: 30 and -30 both become -30. A value of 0 makes the
     * cutoff the current time.
     */
    public void setDaysOld(int aNumberOfDaysOld) {
        
        // This can't be positive; if positive, multiply by -1 to make it a negative
        if (aNumberOfDaysOld > 0) {
            aNumberOfDaysOld = 0 - aNumberOfDaysOld;
            daysOld = aNumberOfDaysOld;
        }
        else {
            daysOld = aNumberOfDaysOld;
        }
    }
}
