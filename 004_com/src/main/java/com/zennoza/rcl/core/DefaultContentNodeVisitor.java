package com.zennoza.rcl.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A default implementation of {@link IContentNodeVisitor} intended to be used as a base
 * class for other visitors.
 */
public class DefaultContentNodeVisitor implements IContentNodeVisitor
{

  /**
   * Base visitor whose visit methods all do nothing. Subclasses override only the node types they
   * handle.
   */
  protected boolean isInterestedInAllTypes = false;
  protected List<Class> typesOfInterest = new ArrayList<Class>();


  public DefaultContentNodeVisitor(boolean aIsInterestedInAllTypes)
  {
    isInterestedInAllTypes = aIsInterestedInAllTypes;
  }

  /**
   * Only the exact classes listed match, because contains uses Class equality, so subclasses of a
   * listed type do not. The list comes from Arrays.asList, so it is fixed-size.
   */
  public DefaultContentNodeVisitor(Class... aTypesOfInterest)
  {
    isInterestedInAllTypes = false;

    typesOfInterest = Arrays.asList(aTypesOfInterest);
  }

  /**
   * The no-arg form is interested in every type.
   */
  public DefaultContentNodeVisitor()
  {
    this(true);
  }

  public void visit(ContentFolder aFolder, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  public void visit(ReportGroup aGroup, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  public void visit(ReportProfile aProfile, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  public void visit(SoftLink aSoftLink, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  public void visit(Report aReport, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  @Override
  public void visit(CompositeReport aCompositeReport, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  public void visit(QueryStudioReport aQueryStudioReport, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  public void visit(AnalysisStudioReport anAnalysisStudioReport, RclLocale aRclLocale)
  {
    // do nothing by default
  }

  /**
   * Sub-folders are visited by default.
   */
  public boolean shouldRecurseSubFolders()
  {
    return true;
  }

  public boolean isInterestedInType(Class aType)
  {
    return isInterestedInAllTypes || typesOfInterest.contains(aType);
  }

}
