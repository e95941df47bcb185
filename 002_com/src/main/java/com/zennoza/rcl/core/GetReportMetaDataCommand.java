package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IMetaDataService;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Get meta data for a Report. 
 * 
 */
public class GetReportMetaDataCommand extends AbstractCommand
{
  private Long reportId;
  private Boolean forceUpdate;
  public static final Log log = LogFactory.getLog(GetReportMetaDataCommand.class);

  /**
   * A null id is rejected at once with IllegalArgumentException.
   */
  public GetReportMetaDataCommand(Long aReportId, Boolean aForceUpdate)
  {
    Validate.notNull(aReportId);
    reportId = aReportId;
    forceUpdate = aForceUpdate;
  }

  /**
   * Synchronously retrieve the meta data for this report. This may or may not
   * regenerate the meta data. This should be called asynchronously.
   */
  @Override
  public CommandResult execute()
  {
    IMetaDataService metaDataService = (IMetaDataService) RclAppContext.getAppContext().getBean("metaDataService");
    IContentManagementService cms = (IContentManagementService) RclAppContext.getAppContext().getBean("contentManagementService");
    // A missing report fails with IllegalArgumentException from Validate, not with a failure
    // result.
    Report report = cms.getReportById(reportId);
    Validate.notNull(report, "There is no report with id " + reportId);

    ReportMetaData reportMetaData = metaDataService.getMetaDataForReport(reportId);

    // if there's none or if we're forcing an update, we get the latest from CRN
    if ((reportMetaData == null) || forceUpdate)
    {
      log.debug("Refreshing cached metadata for report " + reportId);
      CrnFacade facade = getCurrentUser().getCrnFacade();
      // The refreshed metadata is kept on the report, so the report has to be saved for the
      // refresh to last.
      reportMetaData = report.forceMetadataUpdate(facade);

      // save the updated report and return
      cms.updateReport(report);
    }

    // A refresh can still come back null, and that is reported as a failure.
    return reportMetaData != null ? CommandResult.success(reportMetaData) : CommandResult.failure("Unable to find metadata for report with id " + reportId);

  }
}
