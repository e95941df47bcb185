/*
 * Installs the RCL scheduled jobs at startup by calling each job class's static
 * installAsScheduledJob in turn. Twelve jobs are installed unconditionally. The report scan job is
 * installed only when the report.scan.job.enabled environment property allows it, which it does by
 * default. Each install call runs directly in initialize, so an exception thrown out of one stops
 * the jobs after it from being installed.
 */
package com.zennoza.rcl.startup;

import com.zennoza.ftl.startup.model.StartupService;
import com.zennoza.ftl.startup.model.StartupServiceContext;
import com.zennoza.ftl.startup.model.StartupSvcFailedException;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.scheduler.AdminServiceMonitorFunctionJob;
import com.zennoza.rcl.scheduler.BuildRerStatsJob;
import com.zennoza.rcl.scheduler.CleanupCrnTempFoldersJob;
import com.zennoza.rcl.scheduler.CleanupOldIncidentsJob;
import com.zennoza.rcl.scheduler.CleanupOldReportInstancesJob;
import com.zennoza.rcl.scheduler.CleanupRerTempFilesJob;
import com.zennoza.rcl.scheduler.DetectCognosConfigurationChangesJob;
import com.zennoza.rcl.scheduler.DisableExpiredAnnouncementsJob;
import com.zennoza.rcl.scheduler.EagerlyCreateFutureCognosTempFoldersJob;
import com.zennoza.rcl.scheduler.FlushParamValueCacheJob;
import com.zennoza.rcl.scheduler.FlushReferenceDataCacheJob;
import com.zennoza.rcl.scheduler.ProcessDeferredAuditEventsJob;
import com.zennoza.rcl.scheduler.ScanForReportChangesJob;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This system startup service is responsible for installing the RCL 
 * scheduled jobs.
 */
public class RclJobsStartupService implements StartupService {
    private static final Log log = LogFactory.getLog(RclJobsStartupService.class);
    
    public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
        log.debug ("installing scheduled RCL jobs...");
        BuildRerStatsJob.installAsScheduledJob();
        CleanupCrnTempFoldersJob.installAsScheduledJob();
        EagerlyCreateFutureCognosTempFoldersJob.installAsScheduledJob();
        CleanupOldReportInstancesJob.installAsScheduledJob();
        CleanupRerTempFilesJob.installAsScheduledJob();
        CleanupOldIncidentsJob.installAsScheduledJob();
        FlushReferenceDataCacheJob.installAsScheduledJob();
        FlushParamValueCacheJob.installAsScheduledJob();
        DisableExpiredAnnouncementsJob.installAsScheduledJob();
        AdminServiceMonitorFunctionJob.installAsScheduledJob();
        ProcessDeferredAuditEventsJob.installAsScheduledJob();
        DetectCognosConfigurationChangesJob.installAsScheduledJob();
		// The property defaults to "true" when it is unset. Boolean.valueOf treats only "true", in
		// any letter case, as true, so a value such as "yes" or "1" disables the scan job.
		boolean reportScanEnabled = Boolean.valueOf(RclEnvironment.getProperty("report.scan.job.enabled", "true"));
		// The flag is logged at info level whether or not the job gets installed, which records
		// the resolved setting in the server log.
		log.info("Report scan job enable flag : " + reportScanEnabled);
		if (reportScanEnabled){
			log.info("Installing report scan job.");
			ScanForReportChangesJob.installAsScheduledJob();
		}
    }
}
