package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

/**
 * Gets the column definitions for any Report or one of its descendents
 * 
 */
public class GetReportColumnDefinitionsCommand extends GetContentNodeCommand
{

  /**
   * The path must resolve to a Report or a subclass of it, or the cast in execute fails.
   */
  public GetReportColumnDefinitionsCommand(IContentManagementService aContentManagementService, String aPath)
  {
    super(aContentManagementService, aPath);
  }

  @Override
  public CommandResult execute()
  {
    // A node of any other type throws ClassCastException here instead of returning a failure
    // result.
    Report report = (Report) getContentNode();
    return CommandResult.success(report.getReportColumnDefinitions());
  }

}
