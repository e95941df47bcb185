package com.zennoza.rcl.core;

import com.zennoza.rcl.service.IContentManagementService;

import java.util.List;

/**
 * Updates the report execution inputs for a node. The user must ensure that
 * only inputs are added to this node that are valid for the node. Note too that
 * even here the meta data is not validated against anything in the report.
 * <p/>
 */
public class UpdateReportExecutionInputsCommand extends AbstractUpdateCommand
{
  ReportExecutionInputs rei;
  IContentManagementService cms;
  AbstractExecutableContentNode node;

  public UpdateReportExecutionInputsCommand(ReportExecutionInputs aRei, IContentManagementService aCms, String aPath)
  {
    rei = aRei;
    cms = aCms;
    // Exactly one node must match the path.
    List<IContentNode> nodes = cms.findContentNodes(aPath, true, 1, 0, null);

    if (nodes.size() != 1)
    {
      // This is an Error, not an Exception, so catch (Exception) blocks will not stop it.
      throw new ExceptionInInitializerError("Unable to find an object at the path " + aPath);
    }

    // A non-executable node fails this cast at construction.
    this.node = (AbstractExecutableContentNode) nodes.get(0);
  }

  public CommandResult execute()
  {
    updateProperties(node.getReportExecutionInputs(), rei, ReportExecutionInputs.class);
    // The node must also be a Report to be saved.
    cms.updateReport((Report) node);
    // The subject is the inputs passed in, not the node's stored copy.
    return CommandResult.success(rei);
  }
}
