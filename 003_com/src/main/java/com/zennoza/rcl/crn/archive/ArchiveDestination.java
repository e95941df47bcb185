/*
 * Holds where report output should be archived: a URI, a name, a search path and a store ID. These
 * are either copied from a session's archive location or given directly as name and URI.
 * createBaseClass turns the non-empty fields back into a new archive location from the session
 * factory. generateArchiveReportRunOptions builds the run options that turn archiving on for the
 * search path, and isValid requires URI, name and search path all to be non-empty.
 */
package com.zennoza.rcl.crn.archive;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IArchiveLocation;
import com.zalvaza.cogfusion.option.IArchiveOptionConflictResolution;
import com.zalvaza.cogfusion.option.IArchiveOptionSearchPathSingleObject;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOptionBoolean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ArchiveDestination
  implements Serializable
{
  private String uri;
  private String name;
  private String searchPath;
  private String storeID;
  
  /**
   * Copies all four fields; the name comes from the location's default name.
   */
  public ArchiveDestination(IArchiveLocation location)
  {
    this.uri = location.getUri();
    this.name = location.getDefaultName();
    this.searchPath = location.getSearchPath();
    this.storeID = location.getStoreID();
  }
  
  /**
   * Leaves the search path and store ID null, so isValid is false and no archive options are
   * produced until setSearchPath is called.
   */
  public ArchiveDestination(String name, String uri)
  {
    this.name = name;
    this.uri = uri;
  }
  
  public String getUri()
  {
    return this.uri;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public String getSearchPath()
  {
    return this.searchPath;
  }
  
  public void setSearchPath(String searchPath)
  {
    this.searchPath = searchPath;
  }
  
  public boolean isValid()
  {
    return (StringUtils.isNotEmpty(this.uri)) && (StringUtils.isNotEmpty(this.name)) && (StringUtils.isNotEmpty(this.searchPath));
  }
  
  public String getStoreID()
  {
    return this.storeID;
  }
  
  public void setStoreID(String storeID)
  {
    this.storeID = storeID;
  }
  
  /**
   * Null or empty fields are skipped, not set, leaving whatever the factory put on the new
   * location. For example, a destination built from only a name and URI sets just those two.
   */
  public IArchiveLocation createBaseClass(ICognosSession aCognosSession)
  {
    IArchiveLocation location = aCognosSession.getFactory().newArchiveLocation();
    if (StringUtils.isNotEmpty(this.name)) {
      location.setDefaultName(this.name);
    }
    if (StringUtils.isNotEmpty(this.uri)) {
      location.setUri(this.uri);
    }
    if (StringUtils.isNotEmpty(this.searchPath)) {
      location.setSearchPath(this.searchPath);
    }
    if (StringUtils.isNotEmpty(this.storeID)) {
      location.setStoreID(this.storeID);
    }
    return location;
  }
  
  /**
   * Returns a new list on each call; the list is empty when the search path is null.
   */
  public Collection<IOption> generateArchiveReportRunOptions(ICognosSession aCognosSession)
  {
    List<IOption> options = new ArrayList();
    
    archiveOption(options, aCognosSession);
    
    return options;
  }
  
  private void saveAsOption(List<IOption> aOptions, ICognosSession aCognosSession)
  {
    IRunOptionBoolean saveAs = aCognosSession.getFactory().newRunOptionBoolean();
    saveAs.setName(aCognosSession.getFactory().runOptionEnum().SaveOutput());
    saveAs.setValue(true);
    aOptions.add(saveAs);
  }
  
  /**
   * When a search path exists, adds three options in order: archive set to true, conflict
   * resolution set to Replace, and archive location set to the search path. An empty but non-null
   * path still produces all three, even though isValid rejects it.
   */
  private void archiveOption(List<IOption> aOptions, ICognosSession aCognosSession)
  {
    String archivePath = getSearchPath();
    if (archivePath != null)
    {
      IRunOptionBoolean archive = aCognosSession.getFactory().newRunOptionBoolean();
      archive.setName(aCognosSession.getFactory().runOptionEnum().Archive());
      archive.setValue(true);
      aOptions.add(archive);
      
      IArchiveOptionConflictResolution conflict = aCognosSession.getFactory().newArchiveOptionConflictResolution();
      conflict.setName(aCognosSession.getFactory().archiveOptionEnum().ConflictResolution());
      conflict.setValue(aCognosSession.getFactory().archiveConflictResolutionEnum().Replace());
      aOptions.add(conflict);
      
      IArchiveOptionSearchPathSingleObject location = aCognosSession.getFactory().newArchiveOptionSearchPathSingleObject();
      location.setName(aCognosSession.getFactory().archiveOptionEnum().ArchiveLocation());
      location.setValue(getSearchPath());
      aOptions.add(location);
    }
  }
}
