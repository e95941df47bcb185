package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.ExtraArgs;
import com.zennoza.rcl.RclEnvironment;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specific implementation of a simple time based re-use algorithm.  It only considers a certain
 * number of recent RER's, as configured in the RCL environment, and it is 
 * only willing to re-use a RER that is newer than a certain age in seconds.  
 *
 */
public class TimeBasedRerReUseAlgorithm extends AbstractRerReUseAlgorithm implements IRerReUseAlgorithm {

    private static final Log log = LogFactory.getLog(TimeBasedRerReUseAlgorithm.class);
    
    @Override
    public Long determinePreviousRerId(ReportExecutionRequest aReportExecutionRequest, String aParameters) {

        // Only the single newest RER with matching information is checked. The number of earlier
        // RERs scanned to find it is capped by the RCL environment setting.
        ReportExecutionRequest recentRer = super.getLastRerWithSameInformation(aReportExecutionRequest, RclEnvironment.getReportServiceReuseAlgorithmMaxNumberOfRersToConsider());
        
        // The RER is reused only if it finished strictly after the cutoff. One that finished
        // exactly at the cutoff instant is rejected.
        if(recentRer == null || !recentRer.getTransitionTimes().getFinishedTime().after(getTimeInterval(aParameters))) {
            log.debug("no recent RER's that are eligible");
            return null;
        }

        log.debug("found an RER you we can reuse [" + recentRer.getId() + "]");
        return recentRer.getId();
        
    }
    
    /**
     * Returns the reuse cutoff, which is now minus maxTime seconds. maxTime is read from an
     * <extra-args> XML block when the string contains that tag, and from a plain parameter
     * otherwise.
     */
    private Date getTimeInterval(String aExtraArgs) {
        
        final int MAX_TIME_DEFAULT = 3600;  // consider the age of an RER to be young if it is less than 1 hour in age 
        String maxTime;
        int maxTimeSeconds;
        try {
            if(StringUtils.contains(aExtraArgs, "<extra-args>")) {              
                ExtraArgs extraArgs = ExtraArgs.parseFromXml(aExtraArgs);
                maxTime = extraArgs.getValueFor("maxTime", String.valueOf(MAX_TIME_DEFAULT));
            } else {
                maxTime = getParameter(aExtraArgs, "maxTime");
            }
            maxTimeSeconds = Integer.parseInt(maxTime);
        } catch(Exception e) {
            // A failure while reading maxTime falls back to 3600 seconds so the age check still
            // runs.
            log.error("Error parsing maxTime from extra-args tag, setting default value [" + MAX_TIME_DEFAULT + "]", e);
            maxTime = String.valueOf(MAX_TIME_DEFAULT);
            maxTimeSeconds = MAX_TIME_DEFAULT;
        }
        
        final Calendar calendarInstance = Calendar.getInstance();
        // The value is negated so the cutoff lies in the past. For example, maxTime 600 at
        // 12:00:00 gives 11:50:00.
        calendarInstance.add(Calendar.SECOND, -maxTimeSeconds);
        return calendarInstance.getTime();
        
    }
   
}
