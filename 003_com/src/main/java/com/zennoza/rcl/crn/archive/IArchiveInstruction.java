/*
 * Contract for an archive instruction: it turns itself into run options for a session, exposes its
 * destination and resolves the local output file for a given output format.
 */
package com.zennoza.rcl.crn.archive;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.option.IOption;

import java.io.File;
import java.util.Collection;

public abstract interface IArchiveInstruction
{
  public abstract Collection<IOption> toOptions(ICognosSession aCognosSession);
  
  public abstract ArchiveDestination getDestination();
  
  public abstract File getCognosOutputFile(OutputFormatEnum aOutputType);
}
