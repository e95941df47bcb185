/*
 * Merges a list of column definitions into the report's own column definitions through the
 * inherited collection update, saves the report and returns its resulting definitions.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

import java.util.List;

public class UpdateReportColumnDefinitionCommand extends AbstractUpdateCommand
{
  private IContentManagementService contentManagementService;
  private Report report;
  private List<ReportColumnDefinition> columns;

  public UpdateReportColumnDefinitionCommand(IContentManagementService aContentManagementService, String aReportPath, List<ReportColumnDefinition> aColumns)
  {
    this.contentManagementService = aContentManagementService;
    this.columns = aColumns;
    // The report is fetched here at construction, and execute updates and saves that same
    // instance.
    report = contentManagementService.getReportByPath(aReportPath);
  }

  @Override
  public CommandResult execute()
  {
    updateCollectionOfObjects(report.getReportColumnDefinitions(), columns, ReportColumnDefinition.class);
    contentManagementService.updateReport(report);
    return CommandResult.success(report.getReportColumnDefinitions());
  }
}
