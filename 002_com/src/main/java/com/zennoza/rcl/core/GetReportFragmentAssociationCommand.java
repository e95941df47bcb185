/*
 * Returns the fragment associations of the Report at the given path; the node is cast to Report,
 * so any other node type throws instead of yielding a failure result.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

public class GetReportFragmentAssociationCommand extends GetContentNodeCommand
{

  public GetReportFragmentAssociationCommand(IContentManagementService aContentManagementService, String aPath)
  {
    super(aContentManagementService, aPath);
  }

  @Override
  public CommandResult execute()
  {
    Report report = (Report) getContentNode();
    return CommandResult.success(report.getReportFragmentAssociations());
  }

}
