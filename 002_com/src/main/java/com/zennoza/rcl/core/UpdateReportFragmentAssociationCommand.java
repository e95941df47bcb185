/*
 * Loads the report at the stored path when executed, turns the incoming associations into a set,
 * visits the report's current associations, then saves the report through the content management
 * service and returns a fixed Success string as the subject.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.reportservice.ReportFragmentAssociation;
import com.zennoza.rcl.service.IContentManagementService;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;

/**
 * Updates the list of report fragments associated to a report
 * 
 */
public class UpdateReportFragmentAssociationCommand extends AbstractUpdateCommand
{

  private Collection<ReportFragmentAssociation> reportFragmentAssociations;
  private IContentManagementService contentManagementService;
  private String aReportPath;

  public UpdateReportFragmentAssociationCommand(Collection<ReportFragmentAssociation> aReportFragmentAssociations, IContentManagementService aContentManagementService, String aAReportPath)
  {
    this.reportFragmentAssociations = aReportFragmentAssociations;
    this.contentManagementService = aContentManagementService;
    this.aReportPath = aAReportPath;
  }

  @Override
  public CommandResult execute()
  {
    Report report = contentManagementService.getReportByPath(aReportPath);

    final Collection<ReportFragmentAssociation> toadd;
    // A Set is reused directly; any other collection is copied into a HashSet, so a list of three
    // associations where two are equal yields a set of two.
    if (reportFragmentAssociations instanceof Set)
    {
      toadd = (Set<ReportFragmentAssociation>) reportFragmentAssociations;
    }
    else
    {
      toadd = new HashSet<ReportFragmentAssociation>(reportFragmentAssociations);
    }

    // These are the report's current associations as a Set, the collection the closure below is
    // applied to.
    Set<ReportFragmentAssociation> fragmentIds = report.getReportFragmentAssociations();

    CollectionUtils.forAllDo(fragmentIds, new Closure()
    {
      @Override
      public void execute(Object input)
      {
      }
    });

    contentManagementService.updateReport(report);

    return CommandResult.success("Success");
  }

}
