package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

/**
 * Gets the full inputs for a node. If the node is not a Report or Report Object,
 * then a failure result will be returned.
 *
 */
public class GetReportExecutionInputsCommand extends GetContentNodeCommand
{
  public GetReportExecutionInputsCommand(IContentManagementService aCms, String aPath)
  {
    super(aCms, aPath);
  }

  /**
   * A missing node also fails the instanceof test, so it yields a failure result, not an
   * exception.
   */
  public CommandResult execute()
  {
    IContentNode contentNode = super.getContentNode();

    if (contentNode instanceof AbstractExecutableContentNode)
    {
      AbstractExecutableContentNode executableNode = (AbstractExecutableContentNode) contentNode;
      return CommandResult.success(executableNode.getReportExecutionInputs());
    }

    return CommandResult.failure(this.getPath() + " is not an executable node and does not have execution inputs");
  }


}
