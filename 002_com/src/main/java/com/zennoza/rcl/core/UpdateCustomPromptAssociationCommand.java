/*
 * Copies the properties of a given custom prompt association onto the one held by the report at a
 * path, then saves the report and returns its updated association.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

public class UpdateCustomPromptAssociationCommand extends AbstractUpdateCommand
{
  private IContentManagementService contentManagementService;
  private Report report;
  private String path;
  private CustomPromptAssociation customPromptAssociation;

  public UpdateCustomPromptAssociationCommand(IContentManagementService aContentManagementService, CustomPromptAssociation aCustomPromptAssociation, String aPath)
  {
    customPromptAssociation = aCustomPromptAssociation;
    this.contentManagementService = aContentManagementService;
    this.path = aPath;
    // The report is loaded once here in the constructor, so execute updates and saves the instance
    // fetched at that time.
    report = contentManagementService.getReportByPath(path);
  }

  @Override
  public CommandResult execute()
  {
    updateProperties(report.getCustomPromptAssociation(), customPromptAssociation, CustomPromptAssociation.class);
    contentManagementService.updateReport(report);
    return CommandResult.success(report.getCustomPromptAssociation());
  }
}
