package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IReportServiceAnalysisSpecification;
import com.zalvaza.cogfusion.IReportServiceSpecification;
import com.zalvaza.cogfusion.content.IAnalysis;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Provides layer of abstraction over Cognos analyses.
 */
public class CrnAnalysis extends AbstractCrnAuthoredReport
{

  /**
   * Logger shared by all instances; only used for spec lookups that find nothing.
   */
  private static final Log log = LogFactory.getLog(CrnAnalysis.class);

  /**
   * Query for an analysis with:
   * <ul>
   * <li> name (DefaultName)
   * <li> searchPath (SearchPath)
   * <li> metadataModelPackage (MetadataModelPackage)
   * <li> metadataModel (MetadataModel)
   * </ul>
   * @param aCognosSession
   * @return
   */
  public final static CrnProperties getDefaultInitialPropertiesWithoutSpec(
      ICognosSession aCognosSession)
  {
    // Adds the package and model properties on top of name and search paths, but not the
    // specification.
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return CrnProperties.getDefaultNameAndSearchPaths(aCognosSession)//
                        .add(propEnum.MetadataModelPackage(), //
                             propEnum.MetadataModel()); //
  }

  /**
   * Query for an analysis with:
   * <ul>
   * <li> name (DefaultName)
   * <li> searchPath (SearchPath)
   * <li> metadataModelPackage (MetadataModelPackage)
   * <li> metadataModel (MetadataModel)
   * <li> specification (Specification)
   * </ul>
   * @param aCognosSession
   * @return
   */
  public final static CrnProperties getDefaultInitialPropertiesWithSpec(
      ICognosSession aCognosSession)
  {
    // Superset of the without-spec set, plus the specification property.
    return getDefaultInitialPropertiesWithoutSpec(aCognosSession)
                                                 .add(
                                                      aCognosSession
                                                                    .getFactory()
                                                                    .propEnum()
                                                                    .Specification());
  }

  public CrnAnalysis(IAnalysis aRawCrnObject,
                     CrnFacade aCrnFacade)
  {
    super(aRawCrnObject, aCrnFacade);
  }

  public CrnAnalysis(ContentStorePath aPath,
                     CrnFacade aCrnFacade)
  {
    // Defaults to taking the default name from the last step of the path.
    this(aPath, aCrnFacade, true);
  }

  /**
   * Create a new Analysis definition
   * @param aPath e.g. "iIDFFB21525..."
   * @param aCrnFacade
   */
  public CrnAnalysis(ContentStorePath aPath,
                     CrnFacade aCrnFacade,
                     boolean aParseDefaultNameFromPath)
  {
    // Always starts from a fresh, empty analysis object from the session factory.
    super(aPath,
          aCrnFacade.getCognosSession().getFactory().newAnalysis(),
          aCrnFacade,
          aParseDefaultNameFromPath);
  }

  /**
   * Create a new Analysis definition
   * @param aPath e.g. "iIDFFB21525..."
   * @param aCrnFacade
   */
  public CrnAnalysis(String aPath,
                     CrnFacade aCrnFacade)
  {
    this(aPath, aCrnFacade, true);
  }

  /**
   * Create a new Analysis definition
   * @param aPath e.g. "iIDFFB21525..."
   * @param aCrnFacade
   */
  public CrnAnalysis(String aPath,
                     CrnFacade aCrnFacade,
                     boolean aParseDefaultNameFromPath)
  {
    super(aPath,
          aCrnFacade.getCognosSession().getFactory().newAnalysis(),
          aCrnFacade,
          aParseDefaultNameFromPath);
  }

  /**
   * Create a new analysis definition
   * @param aParentFolder parent folder
   * @param aSimpleName  analysis name
   * @param aCrnFacade
   */
  public CrnAnalysis(CrnFolder aParentFolder,
                     String aSimpleName,
                     CrnFacade aCrnFacade)
  {
    // A null parent folder gives a null parent path, so the analysis is named but has no search
    // path.
    this(aParentFolder != null ? aParentFolder.getSearchPath() : null,
         aSimpleName,
         aCrnFacade);
  }

  /**
   * Create a new analysis definition
   * @param aParentPath parent search path
   * @param aSimpleName  analysis name
   * @param aCrnFacade
   */
  public CrnAnalysis(ContentStorePath aParentPath,
                     String aSimpleName,
                     CrnFacade aCrnFacade)
  {
    super(aCrnFacade.getCognosSession().getFactory().newAnalysis(),
          aCrnFacade);

    if (aParentPath == null)
    {
      // The cast picks the ContentStorePath overload of setSearchPath; a bare null would match
      // both overloads.
      setSearchPath((ContentStorePath) null); // null the path
    }
    else
    {
      // The child step uses this class's object class name, so the path addresses an analysis
      // under the parent.
      setSearchPath(ContentStorePath.addToPath(aParentPath.getValue(), //
                                               getObjectClassEnum().getName(), //
                                               aSimpleName));
    }
    // The name is set on every path, including when the search path is null.
    setName(aSimpleName);
  }

  @Override
  protected IReportServiceSpecification getSpecificationInCrnWrapper()
  {
    // Analysis specs are wrapped in the analysis-specific spec type, not the generic report one.
    IReportServiceAnalysisSpecification rsSpec = getCognosSession().getFactory()
                                                                   .newReportServiceAnalysisSpecification();
    rsSpec.setValue(getSpecification());
    return rsSpec;
  }

  /**
   * analysis specs don't have paramInfo, so not implemented
   * @return
   */
  @Override
  public Map getParameterInfoFromSpec()
  {
// Never returns null; callers always get an empty, mutable map.
log.info("warning - getParameterInfoFromSpec is not implemented for CrnQuery");
    return new HashMap();
  }

  @Override
  public String getSpecModelPath()
  {
    // "//modelPath" matches anywhere in the spec; only the first match is used.
    Element modelPath = (Element) getReportSpecDocument().selectSingleNode("//modelPath");
    if (modelPath == null)
    {
      log.warn("\n\nWARNING - FAILED TO FIND <modelPath> element in analysis spec");
      return null;
    }
    return modelPath.getText();
  }

  @Override
  public void setSpecModelPath(String aModelPath)
  {
    setSpecModelPath(aModelPath, true, true);
  }

  @Override
  public void setSpecModelPath(String aModelPath,
                               boolean aSynchronizedPackagePath,
                               boolean aSynchronizeModelPathProperty)
  {
    // Only the first <modelPath> is changed; the spec must already hold one.
    Element modelPath = (Element) getReportSpecDocument().selectSingleNode("//modelPath");
    modelPath.setText(aModelPath);

    // synchronize the CRN object's model path property
    if (aSynchronizeModelPathProperty)
    {
      setModelPath(aModelPath, false, false);
    }

    // synchronize the CRN object's package path property
    if (aSynchronizedPackagePath)
    {
      syncPackagePathPropertyBasedOnModelPath(aModelPath);
    }
  }

  /**
   * Load an analysis from the CRN with auto-populated default properties.
   * @param aContentStorePath
   * @return an analysis or null if not found
   */
  public static CrnAnalysis loadFromContentStore(String aContentStorePath,
                                                 CrnFacade aCrnFacade)
  {
    return loadFromContentStore(aContentStorePath,
                                aCrnFacade,
                                getDefaultInitialPropertiesWithSpec(aCrnFacade.getCognosSession()));
  }

  public static CrnAnalysis loadFromContentStore(String aContentStorePath,
                                                 CrnFacade aCrnFacade,
                                                 CrnProperties aInitialProperties)
  {
    // Returns null when nothing matches the path.
    IBaseClass baseClass = aCrnFacade.queryForSingleObject(aContentStorePath,
                                                           aInitialProperties.getProps());
    // A match that is not an analysis makes this cast throw ClassCastException; a null result
    // stays null.
    IAnalysis rawAnalysisReport = (IAnalysis) baseClass;
    return rawAnalysisReport != null ? new CrnAnalysis(rawAnalysisReport,
                                                       aCrnFacade) : null;
  }

  @Override
  public CrnObjectClassEnum getObjectClassEnum()
  {
    return CrnObjectClassEnum.analysis;
  }

  @Override
  public CrnProperties getAllProperties()
  {
    return getAllAuthoredReportProperties(getCognosSession());
  }

  public IAnalysis getRawCrnObject()
  {
    return (IAnalysis) getRawCrnUiObject();
  }
}
