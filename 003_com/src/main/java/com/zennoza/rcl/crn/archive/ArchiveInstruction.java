/*
 * Pairs an archive destination with a report name and an optional local output base directory.
 * toOptions combines the destination's archive run options with a filename stub option built from
 * the report name. The file methods resolve paths under the output base, which only the
 * three-argument constructor sets.
 */
package com.zennoza.rcl.crn.archive;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.option.IArchiveOptionString;
import com.zalvaza.cogfusion.option.IOption;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.Validate;

public class ArchiveInstruction
  implements IArchiveInstruction, Serializable
{
  ArchiveDestination destination;
  String reportName;
  
  /**
   * Joins the base and the destination URI with the platform separator, e.g. base /out and URI
   * reports/sales give /out/reports/sales. Validate throws when no base was given.
   */
  public File getCognosOutputDirectory()
  {
    Validate.notNull(this.cognosOutputBase, "There is no cognos output base specified");
    return new File(this.cognosOutputBase + File.separator + this.destination.getUri());
  }
  
  public ArchiveInstruction(String reportName, ArchiveDestination aDestination, File aCognosOutputBase)
  {
    this.reportName = reportName;
    this.destination = aDestination;
    this.cognosOutputBase = aCognosOutputBase;
  }
  
  File cognosOutputBase;
  
  public ArchiveInstruction(ArchiveDestination aDestination, String aReportName)
  {
    this.destination = aDestination;
    this.reportName = aReportName;
  }
  
  /**
   * The destination's options come first, and the filename stub is added only when a report name
   * is set.
   */
  public Collection<IOption> toOptions(ICognosSession aCognosSession)
  {
    List<IOption> options = new ArrayList();
    options.addAll(this.destination.generateArchiveReportRunOptions(aCognosSession));
    if (this.reportName != null)
    {
      IArchiveOptionString string = aCognosSession.getFactory().newArchiveOptionString();
      string.setName(aCognosSession.getFactory().archiveOptionEnum().FilenameStub());
      string.setValue(this.reportName);
      options.add(string);
    }
    return options;
  }
  
  /**
   * Like getCognosOutputDirectory, this needs the output base and resolves the path relative to
   * it.
   */
  public File getCognosOutputFile(OutputFormatEnum aOutputType)
  {
    Validate.notNull(this.cognosOutputBase, "There is no cognos output base specified");
    return new File(this.cognosOutputBase, this.reportName + File.separator + aOutputType.getFileExtension());
  }
  
  public ArchiveDestination getDestination()
  {
    return this.destination;
  }
}
