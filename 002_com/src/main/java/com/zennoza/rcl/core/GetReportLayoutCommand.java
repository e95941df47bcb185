package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;

import java.util.Arrays;
import java.util.List;

/**
 * Returns a generated and rendered report
 *
 */
public class GetReportLayoutCommand extends GetContentNodeCommand
{
  IReportService reportService;

  /**
   * Both services are resolved once here, so this needs the application context to be ready at
   * construction.
   */
  public GetReportLayoutCommand(String aPath)
  {
    super((IContentManagementService) RclAppContext.getAppContext().getBean("contentManagementService"), aPath);

    reportService = (IReportService) RclAppContext.getAppContext().getBean("reportService");
  }

  /**
   * Returns a generated report with a fully rendered spec in its rendered report spec
   */
  public CommandResult execute()
  {

    CommandResult result = super.execute();

    // A failed lookup is passed back unchanged, keeping its original message.
    if (result.getStatus().equals(CommandResultEnum.FAILURE))
    {
      return result;
    }

    // On success the subject is expected to be the node at the path.
    IContentNode node = (IContentNode) result.getSubject();

    if (node == null)
    {
      return CommandResult.failure("Report not found");
    }

    // Only executable nodes carry execution inputs, which the spec generation needs.
    if (!(node instanceof AbstractExecutableContentNode))
    {
      return CommandResult.failure(node.getPath() + " is not an executable node");
    }

    AbstractExecutableContentNode executableContentNode = (AbstractExecutableContentNode) node;

    // get the generated and transformed modified spec
    // the modified spec will have any custom prompt values and any custom prompt metadata replaced with custom prompt definitions
    GetGeneratedReportSpecResult specResult = reportService.getGeneratedReportSpecXml(node.getId(), executableContentNode.getReportExecutionInputs(), getCurrentUser(), context());

    // The report is built with the current user's facade, so each user gets their own instance.
    CrnFacade facade = getCurrentUser().getCrnFacade();
    CrnReport generatedReport;
    generatedReport = CrnReport.createTransientInstance("generated-report", specResult.getReportSpecXml(), facade);

    //////////////////////
    // force the generation of a layout tree
    // this forces every report spec and crn object to be built, ostensibly making the report spec 
    // read only at this point.
    //
    CrnList[] lists = generatedReport.getListObjects();
    List<CrnList> aList = Arrays.asList(lists);
    // Only the side effect matters here; the returned refs are discarded.
    for (CrnList list : aList)
    {
      list.getQueryItemRefs();
    }

    return CommandResult.success(generatedReport);

  }
}
