package com.zennoza.rcl.core;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.dao.hibernate.ContentNodeIdAdapter;
import com.zennoza.rcl.crn.CrnPackage;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.reportspec.BiQuery;
import com.zennoza.rcl.crn.reportspec.BiQuerySet;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * I am a dom4j-mapped object representing discovered and tweaked metadata for a
 * {@link Report}.
 * 
 */
@XmlRootElement
public class ReportMetaData implements Serializable
{
  private static final Log log = LogFactory.getLog(ReportMetaData.class);

  private Report report;
  private Long id;
  private String packagePath;
  private String cachedReportSpecXml;
  private Date cachedReportSpecAt;
  private Long maxAgeForCachedReportSpecXml;
  private Long reportSpecVersion;
  private Long packageVersion;
  private boolean supportsRuntimeFilters = true;
  private boolean supportsModifySorts = true;
  private boolean supportsContentInsertion = true;
  private boolean supportsContentSuppression = true;
  private boolean supportsHtmlFormat = true;
  private boolean supportsPdfFormat = true;
  private boolean supportsXmlFormat = true;
  private boolean supportsXlsFormat = true;
  private boolean supportsCsvFormat = true;
  private boolean supportsSingleXlsFormat = true;
  private boolean supportsXhtmlFormat = true;
  private boolean supportsHtmlFragmentFormat = true;
  private boolean supportsXlwaFormat = true;
  private boolean supportsMhtmlFormat = true;
  private boolean supportsSpreadsheetMLFormat = true;
  private boolean supportsLayoutDataXml = true;
  private boolean supportsPagedHtml = true;
  private boolean supportsXlsxDataFormat = true;
  private Set childQueryMetadata = new HashSet();
  
  /**
   * Do not use this constructor - it is provided to enable dom4j mapping. Use the other constructor instead.
   */
  public ReportMetaData()
  {
  }

  /**
   * Create a new instance of me for the specified <var>aReport</var>.
   * @param aReport
   */
  public ReportMetaData(Report aReport)
  {
    report = aReport;
  }

  /**
   * Getter method.
   * 
   * @return the surrogate identifier for me
   */
  @XmlAttribute
  public Long getId()
  {
    return id;
  }

  /**
   * Setter method.
   * 
   * @param aId the surrogate identifier for me
   */
  public void setId(Long aId)
  {
    this.id = aId;
  }

  /**
   * Getter method.
   * 
   * @return the currently recorded reportspec version
   */
  @XmlAttribute
  public Long getReportSpecVersion()
  {
    return reportSpecVersion;
  }

  /**
   * Setter method.
   * 
   * @param aReportSpecVersion the currently recorded reportspec version
   */
  public void setReportSpecVersion(Long aReportSpecVersion)
  {
    this.reportSpecVersion = aReportSpecVersion;
  }

  /**
   * Getter method.
   * 
   * @return the version of the crn package source at the time I was last updated
   */
  @XmlAttribute
  public Long getPackageVersion()
  {
    return packageVersion;
  }

  /**
   * Setter method.
   * 
   * @param aPackageVersion the version of the crn package source at the time I was last updated
   */
  public void setPackageVersion(Long aPackageVersion)
  {
    this.packageVersion = aPackageVersion;
  }

  /**
   * Getter method.
   * 
   * @return the package path at the time I was last updated
   */
  @XmlAttribute
  public String getPackagePath()
  {
    return packagePath;
  }

  /**
   * Setter method.
   * 
   * @param aPackagePath the package path at the time I was last updated
   */
  public void setPackagePath(String aPackagePath)
  {
    this.packagePath = aPackagePath;
  }

  /**
   * @return Returns the report.
   */
  @XmlAttribute
  @XmlJavaTypeAdapter(ContentNodeIdAdapter.class)
  public Report getReport()
  {
    return report;
  }

  /**
   * @param aReport The report to set.
   */
  public void setReport(Report aReport)
  {
    this.report = aReport;
  }

  /**
   * Getter method.
   * 
   * @return used to cache the dynamically generated reportspec xml
   */
  @XmlTransient
  public String getCachedReportSpecXml()
  {
    return cachedReportSpecXml;
  }

  /**
   * Setter method.
   * 
   * @param aCachedReportSpecXml used to cache the dynamically generated reportspec xml
   */
  public void setCachedReportSpecXml(String aCachedReportSpecXml)
  {
    cachedReportSpecXml = aCachedReportSpecXml;
  }

  /**
   * Getter method.
   * 
   * @return the instant when the reportspec xml was cached
   */
  @XmlTransient
  public Date getCachedReportSpecAt()
  {
    return cachedReportSpecAt;
  }

  /**
   * Setter method.
   * 
   * @param aCachedReportSpecAt the instant when the reportspec xml was cached
   */
  public void setCachedReportSpecAt(Date aCachedReportSpecAt)
  {
    cachedReportSpecAt = aCachedReportSpecAt;
  }

  /**
   * @return Returns the maxAgeForCachedReportSpecXml.
   */
  @XmlAttribute
  public Long getMaxAgeForCachedReportSpecXml()
  {
    return maxAgeForCachedReportSpecXml;
  }

  /**
   * @param aMaxAgeForCachedReportSpecXml The maxAgeForCachedReportSpecXml to set.
   */
  public void setMaxAgeForCachedReportSpecXml(Long aMaxAgeForCachedReportSpecXml)
  {
    this.maxAgeForCachedReportSpecXml = aMaxAgeForCachedReportSpecXml;
  }

  /**
   * I return true if my recorded cached reportspec is present and is up to age within this system's tolerences.
   * 
   * @return boolean
   */
  public boolean isCachedSpecViable()
  {
    // The max age is held in seconds and the elapsed time in milliseconds, hence the factor of
    // 1000. With a max age of 300 the limit is 300000 ms, so a spec cached 4 minutes ago is viable
    // and one cached 6 minutes ago is not. The bound is inclusive. A null per-report max age falls
    // back to the system-wide setting. Whenever cachedReportSpecXml is non-null,
    // cachedReportSpecAt must also be set, because its time is read without a null check.
    return (cachedReportSpecXml != null) && (System.currentTimeMillis() - cachedReportSpecAt.getTime() <=
            (((maxAgeForCachedReportSpecXml != null) ? maxAgeForCachedReportSpecXml.longValue() : RclEnvironment.getMaxAgeForCachedReportSpecXml()) * 1000L));
  }

  /**
   * Getter method.
   * 
   * @return see setter doc
   */
  @XmlAttribute
  public boolean isSupportsRuntimeFilters()
  {
    return this.supportsRuntimeFilters;
  }

  /**
   * Setter for the runtime filter support flag.
   * 
   * @param aSupportsRuntimeFilters whether crn report supports runtime filters
   */
  public void setSupportsRuntimeFilters(boolean aSupportsRuntimeFilters)
  {
    this.supportsRuntimeFilters = aSupportsRuntimeFilters;
  }

  /**
   * Getter method.
   * 
   * @return see setter doc
   */
  @XmlAttribute
  public boolean isSupportsModifySorts()
  {
    return this.supportsModifySorts;
  }

  /**
   * Setter for the modify-sorts support flag.
   * 
   * @param aSupportsModifySorts whether crn report allows users to modify the sort-ordering
   */
  public void setSupportsModifySorts(boolean aSupportsModifySorts)
  {
    this.supportsModifySorts = aSupportsModifySorts;
  }

  /**
   * Getter method.
   * 
   * @return see setter doc
   */
  @XmlAttribute
  public boolean isSupportsContentInsertion()
  {
    return this.supportsContentInsertion;
  }

  /**
   * Setter method.
   * 
   * @param aSupportsContentInsertion when false, says crn report probably will not support content insertion
   */
  public void setSupportsContentInsertion(boolean aSupportsContentInsertion)
  {
    this.supportsContentInsertion = aSupportsContentInsertion;
  }

  /**
   * Getter method.
   * 
   * @return see setter doc
   */
  @XmlAttribute
  public boolean isSupportsContentSuppression()
  {
    return this.supportsContentSuppression;
  }

  /**
   * Setter method.
   * 
   * @param aSupportsContentSuppression when false, says crn report probably will not support content suppression
   */
  public void setSupportsContentSuppression(boolean aSupportsContentSuppression)
  {
    this.supportsContentSuppression = aSupportsContentSuppression;
  }

  /**
   * Getter method.
   * 
   * @return false means report does not support the csv export format
   */
  @XmlAttribute
  public boolean isSupportsCsvFormat()
  {
    return supportsCsvFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsCsvFormat false means report probably does not support the csv export format
   */
  public void setSupportsCsvFormat(boolean aSupportsCsvFormat)
  {
    this.supportsCsvFormat = aSupportsCsvFormat;
  }

  /**
   * Getter method.
   *
   * @return see doc in setter
   */
  @XmlAttribute
  public boolean isSupportsHtmlFormat()
  {
    return supportsHtmlFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsHtmlFormat false means report does not support the html export format
   */
  public void setSupportsHtmlFormat(boolean aSupportsHtmlFormat)
  {
    this.supportsHtmlFormat = aSupportsHtmlFormat;
  }

  /**
   * Getter method.
   *
   * @return see doc in setter
   */
  @XmlAttribute
  public boolean isSupportsPdfFormat()
  {
    return supportsPdfFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsPdfFormat false means report does not support the pdf export format
   */
  public void setSupportsPdfFormat(boolean aSupportsPdfFormat)
  {
    this.supportsPdfFormat = aSupportsPdfFormat;
  }

  /**
   * Getter method.
   *
   * @return see doc in setter
   */
  @XmlAttribute
  public boolean isSupportsSingleXlsFormat()
  {
    return (OutputFormatEnum.singleXLS.check()) && (supportsSingleXlsFormat);
  }

  /**
   * Setter method.
   *
   * @param aSupportsSingleXlsFormat false means report does not support the singleXls export format
   */
  public void setSupportsSingleXlsFormat(boolean aSupportsSingleXlsFormat)
  {
    this.supportsSingleXlsFormat = aSupportsSingleXlsFormat;
  }

  /**
   * Getter method.
   *
   * @return see doc in setter
   */
  @XmlAttribute
  public boolean isSupportsXhtmlFormat()
  {
    return supportsXhtmlFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsXhtmlFormat false means report does not support the xhtml export format
   */
  public void setSupportsXhtmlFormat(boolean aSupportsXhtmlFormat)
  {
    this.supportsXhtmlFormat = aSupportsXhtmlFormat;
  }

  /**
   * Getter method.
   *
   * @return see doc in setter
   */
  @XmlAttribute
  public boolean isSupportsHtmlFragmentFormat()
  {
    return supportsHtmlFragmentFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsHtmlFragmentFormat false means report does not support the htmlFragment export format
   */
  public void setSupportsHtmlFragmentFormat(boolean aSupportsHtmlFragmentFormat)
  {
    this.supportsHtmlFragmentFormat = aSupportsHtmlFragmentFormat;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the xlwa export format
   */
  @XmlAttribute
  public boolean isSupportsXlwaFormat()
  {
    return supportsXlwaFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsXlwaFormat false means report does not support the xlwa export format
   */
  public void setSupportsXlwaFormat(boolean aSupportsXlwaFormat)
  {
    this.supportsXlwaFormat = aSupportsXlwaFormat;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the mhtml export format
   */
  @XmlAttribute
  public boolean isSupportsMhtmlFormat()
  {
    return supportsMhtmlFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsMhtmlFormat false means report does not support the mhtml export format
   */
  public void setSupportsMhtmlFormat(boolean aSupportsMhtmlFormat)
  {
    this.supportsMhtmlFormat = aSupportsMhtmlFormat;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the crnFullXls format
   */
  @XmlAttribute
  public boolean isSupportsXlsFormat()
  {
    // As with singleXls, the result is the global format check ANDed with the stored flag. Callers
    // that use the field directly will not see a globally disabled format.
    return (OutputFormatEnum.XLS.check()) && (supportsXlsFormat);
  }

  /**
   * Setter method.
   *
   * @param aSupportsXlsFormat false means report does not support the crnFullXls export format
   */
  public void setSupportsXlsFormat(boolean aSupportsXlsFormat)
  {
    this.supportsXlsFormat = aSupportsXlsFormat;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the SpreadsheetML format
   */
  @XmlAttribute
  public boolean isSupportsSpreadsheetMLFormat()
  {
    return supportsSpreadsheetMLFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsSpreadsheetMLFormat false means report does not support the SpreadsheetML export format
   */
  public void setSupportsSpreadsheetMLFormat(boolean aSupportsSpreadsheetMLFormat)
  {
    this.supportsSpreadsheetMLFormat = aSupportsSpreadsheetMLFormat;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the xml export format
   */
  @XmlAttribute
  public boolean isSupportsXmlFormat()
  {
    return supportsXmlFormat;
  }

  /**
   * Setter method.
   *
   * @param aSupportsXmlFormat false means report does not support the xml export format
   */
  public void setSupportsXmlFormat(boolean aSupportsXmlFormat)
  {
    this.supportsXmlFormat = aSupportsXmlFormat;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the dataExport format
   */
  @XmlAttribute
  public boolean isSupportsLayoutDataXml()
  {
    return supportsLayoutDataXml;
  }

  /**
   * Setter method.
   *
   * @param aSupportsLayoutDataXml false means report does not support the dataExport export format
   */
  public void setSupportsLayoutDataXml(boolean aSupportsLayoutDataXml)
  {
    this.supportsLayoutDataXml = aSupportsLayoutDataXml;
  }

  /**
   * Getter method.
   *
   * @return false means report does not support the html-paged format
   */
  @XmlAttribute
  public boolean isSupportsPagedHtml()
  {
    return supportsPagedHtml;
  }

  /**
   * Setter method.
   * 
   * @param aSupportsPagedHtml false means report does not support html-paged export format
   */
  public void setSupportsPagedHtml(boolean aSupportsPagedHtml)
  {
    this.supportsPagedHtml = aSupportsPagedHtml;
  }

  /**
   * Getter method.
   * 
   * @return false means report does not support the xlsxData format
   */
  @XmlAttribute
  public boolean isSupportsXlsxDataFormat()
  {
    return supportsXlsxDataFormat;
  }

  /**
   * @param aSupportsXlsxDataFormat false means report does not support the xlsxData format
   */
  public void setSupportsXlsxDataFormat(boolean aSupportsXlsxDataFormat)
  {
    this.supportsXlsxDataFormat = aSupportsXlsxDataFormat;
  }

  /**
   * @return Returns the childQueryMetadata.
   */
  @XmlTransient
  public Set getChildQueryMetadata()
  {
    return childQueryMetadata;
  }

  /**
   * @param aChildQueryMetadata The childQueryMetadata to set.
   */
  public void setChildQueryMetadata(Set aChildQueryMetadata)
  {
    this.childQueryMetadata = aChildQueryMetadata;
  }

  /**
   * I return the {@link ReportQueryMetaData} for <var>aQueryName</var> or null if none found.
   * @param aQueryName
   * @return {@link ReportQueryMetaData} or null
   */
  public ReportQueryMetaData getChildQueryMetaData(String aQueryName)
  {
    // A null name is rejected with an IllegalArgumentException instead of silently matching
    // nothing.
    Validate.notNull(aQueryName);
    // This is a linear scan that returns the first child with an equal name. If two children share
    // a name, the one returned depends on the set's iteration order.
    for (Iterator itor = this.childQueryMetadata.iterator(); itor.hasNext(); )
    {
      ReportQueryMetaData eachQueryMd = (ReportQueryMetaData)itor.next();
      if (aQueryName.equals(eachQueryMd.getName()))
      {
        return eachQueryMd;
      }
    }
    // A missing name gives null, not an exception. Callers such as mergeInManualEdits depend on
    // this.
    return null;
  }

  /**
   * I create and return an instance of me fully-initialized from the other args.
   * 
   * @param aReport
   * @param aCrnReport
   * @param aReportVersion
   * @param aCrnPackage
   * @param aPackageVersion
   * @param aAllowReportExecution
   * @return {@link ReportMetaData}
   */
  public static ReportMetaData newInstance(Report aReport, CrnReport aCrnReport, Long aReportVersion, CrnPackage aCrnPackage, Long aPackageVersion, boolean aAllowReportExecution)
  {
    ReportMetaData reportMd = new ReportMetaData(aReport);
    // initialize does not set the report field, so the report passed to the constructor here is
    // the only place it is assigned on this path.
    reportMd.initialize(aReport, aCrnReport, aReportVersion, aCrnPackage, aPackageVersion, aAllowReportExecution);
    return reportMd;
  }

  /**
   * I (re)initialize me from the other args.
   * 
   * @param aReport
   * @param aCrnReport 
   * @param aReportVersion 
   * @param aCrnPackage
   * @param aPackageVersion
   * @param aAllowReportExecution
   */
  public void initialize(Report aReport, CrnReport aCrnReport, Long aReportVersion, CrnPackage aCrnPackage, Long aPackageVersion, boolean aAllowReportExecution)
  {
    // The spec xml and its timestamp are set together so that the age checks always find a
    // timestamp beside a cached spec. The package must have a search path, since its value is read
    // unchecked.
    setReportSpecVersion(aReportVersion);
    setPackageVersion(aPackageVersion);
    setPackagePath(aCrnPackage.getSearchPath().getValue());
    setCachedReportSpecXml(aCrnReport.getSpecification());
    setCachedReportSpecAt(new Date());
    
    // The child query set is cleared and rebuilt in place from the report's current queries. Any
    // earlier per-query manual edits are lost here and must be restored afterwards through
    // mergeInManualEdits.
    BiQuerySet biQueries = aCrnReport.getQuerySet(true);
    childQueryMetadata.clear();
    for (Iterator itor = biQueries.getBiQueries().iterator(); itor.hasNext(); )
    {
      BiQuery eachQuery = (BiQuery)itor.next();
      // Each child is created with this object as its parent, and it is initialized using the
      // execution inputs of aReport, not those of the stored report field.
      ReportQueryMetaData queryMd = new ReportQueryMetaData(this);
      queryMd.initializeFromBiQuery(eachQuery, aCrnReport, aAllowReportExecution, aReport.getReportExecutionInputs());
      childQueryMetadata.add(queryMd);
    }
  }

  /**
   * I merge in <var>aReportMetaDataWithManualEdits</var> to preserve things like supportsRuntimeFilters.
   * 
   * @param aReportMetaDataWithManualEdits the old {@link ReportMetaData} from which I preserve manual edits.
   */
  public void mergeInManualEdits(ReportMetaData aReportMetaDataWithManualEdits)
  {
    // A null argument means there are no earlier edits to keep, and the freshly discovered values
    // stay as they are.
    if (aReportMetaDataWithManualEdits == null)
    {
      return;
    }

    // The raw fields are copied rather than the getters' results. This keeps the global singleXls
    // and XLS checks from being baked into the stored flags. The max age is copied even when it is
    // null.
    this.supportsRuntimeFilters = aReportMetaDataWithManualEdits.supportsRuntimeFilters;
    this.supportsModifySorts = aReportMetaDataWithManualEdits.supportsModifySorts;
    this.supportsContentInsertion = aReportMetaDataWithManualEdits.supportsContentInsertion;
    this.supportsContentSuppression = aReportMetaDataWithManualEdits.supportsContentSuppression;
    this.supportsHtmlFormat = aReportMetaDataWithManualEdits.supportsHtmlFormat;
    this.supportsPdfFormat = aReportMetaDataWithManualEdits.supportsPdfFormat;
    this.supportsSingleXlsFormat = aReportMetaDataWithManualEdits.supportsSingleXlsFormat;
    this.supportsXlsFormat = aReportMetaDataWithManualEdits.supportsXlsFormat;
    this.supportsSpreadsheetMLFormat = aReportMetaDataWithManualEdits.supportsSpreadsheetMLFormat;
    this.supportsCsvFormat = aReportMetaDataWithManualEdits.supportsCsvFormat;
    this.supportsXmlFormat = aReportMetaDataWithManualEdits.supportsXmlFormat;
    this.supportsLayoutDataXml = aReportMetaDataWithManualEdits.supportsLayoutDataXml;
    this.supportsPagedHtml = aReportMetaDataWithManualEdits.supportsPagedHtml;
    this.supportsXhtmlFormat = aReportMetaDataWithManualEdits.supportsXhtmlFormat;
    this.supportsHtmlFragmentFormat = aReportMetaDataWithManualEdits.supportsHtmlFragmentFormat;
    this.supportsXlwaFormat = aReportMetaDataWithManualEdits.supportsXlwaFormat;
    this.supportsMhtmlFormat = aReportMetaDataWithManualEdits.supportsMhtmlFormat;
    this.supportsXlsxDataFormat = aReportMetaDataWithManualEdits.supportsXlsxDataFormat;
    this.maxAgeForCachedReportSpecXml = aReportMetaDataWithManualEdits.maxAgeForCachedReportSpecXml;
    
    // Call this after initialize, because it walks the rebuilt child queries. Queries are matched
    // by name. A query with no counterpart in the old metadata receives null from
    // getChildQueryMetaData, and its child merge is handed that null.
    for (Iterator itor = this.childQueryMetadata.iterator(); itor.hasNext(); )
    {
      ReportQueryMetaData eachQueryMd = (ReportQueryMetaData)itor.next();
      eachQueryMd.mergeInManualEdits(aReportMetaDataWithManualEdits.getChildQueryMetaData(eachQueryMd.getName()));
    }
  }

  /**
   * @return true if I have a non-null cached reportspec which has not yet exceeded its max age threshold.
   */
  public boolean isCachedReportSpecAvailable()
  {
    // This is the same test as isCachedSpecViable: a per-report max age in seconds overrides the
    // system-wide one, and it is scaled to milliseconds before comparing with the elapsed time.
    long maxAgeThreshold = (maxAgeForCachedReportSpecXml != null) ? maxAgeForCachedReportSpecXml.longValue() : RclEnvironment.getMaxAgeForCachedReportSpecXml();
    // An age exactly equal to the threshold still counts as available. A cached spec without a
    // timestamp cannot be evaluated here, so the two fields must always be set together.
    return (cachedReportSpecXml != null) && ((System.currentTimeMillis() - cachedReportSpecAt.getTime()) <= maxAgeThreshold*1000L);
  }

  /**
   * I add a "reportMd" element describing me and my child queries to <var>aParent</var>.
   * Only flags that are false are written out.
   */
  public Element toDomElement(Branch aParent)
  {
    // The report must be set before this is called, since its path is read unchecked. An instance
    // made with the no-arg constructor and not yet given a report cannot be written out.
    Element reportMd =  aParent.addElement("reportMd")
                                    .addAttribute("reportPath", getReport().getPath());
    // Flags default to true, so only false values are written. A reader must treat a missing
    // attribute as true. Note that runtime filters are written under the shorter name supportsRtf.
    if (!this.supportsRuntimeFilters)
    {
      reportMd.addAttribute("supportsRtf", "false");
    }
    if (!this.supportsModifySorts)
    {
      reportMd.addAttribute("supportsModifySorts", "false");
    }
    if (!this.supportsContentInsertion)
    {
      reportMd.addAttribute("supportsContentInsertion", "false");
    }
    if (!this.supportsContentSuppression)
    {
      reportMd.addAttribute("supportsContentSuppression", "false");
    }
    if (!this.supportsHtmlFormat)
    {
      reportMd.addAttribute("supportsHtmlFormat", "false");
    }
    if (!this.supportsPdfFormat)
    {
      reportMd.addAttribute("supportsPdfFormat", "false");
    }
    if (!this.supportsSingleXlsFormat)
    {
      reportMd.addAttribute("supportsSingleXlsFormat", "false");
    }
    if (!this.supportsXlsFormat)
    {
      reportMd.addAttribute("supportsXlsFormat", "false");
    }
    if (!this.supportsSpreadsheetMLFormat)
    {
      reportMd.addAttribute("supportsSpreadsheetMLFormat", "false");
    }
    if (!this.supportsCsvFormat)
    {
      reportMd.addAttribute("supportsCsvFormat", "false");
    }
    if (!this.supportsXmlFormat)
    {
      reportMd.addAttribute("supportsXmlFormat", "false");
    }
    if (!this.supportsLayoutDataXml)
    {
      reportMd.addAttribute("supportsLayoutDataXml", "false");
    }
    if (!this.supportsPagedHtml)
    {
      reportMd.addAttribute("supportsPagedHtml", "false");
    }
    if (!this.supportsXhtmlFormat)
    {
      reportMd.addAttribute("supportsXhtmlFormat", "false");
    }
    if (!this.supportsHtmlFragmentFormat)
    {
      reportMd.addAttribute("supportsHtmlFragmentFormat", "false");
    }
    if (!this.supportsXlwaFormat)
    {
      reportMd.addAttribute("supportsXlwaFormat", "false");
    }
    if (!this.supportsMhtmlFormat)
    {
      reportMd.addAttribute("supportsMhtmlFormat", "false");
    }
    if (!this.supportsXlsxDataFormat)
    {
      reportMd.addAttribute("supportsXlsxDataFormat", "false");
    }
    // The max age is written only when it overrides the system default. A missing attribute means
    // the default applies.
    if (this.maxAgeForCachedReportSpecXml != null)
    {
      reportMd.addAttribute("maxAgeForCachedSpec", this.maxAgeForCachedReportSpecXml.toString());
    }
    
    // Each child query appends its own element under reportMd.
    for (Iterator itor = this.childQueryMetadata.iterator(); itor.hasNext(); )
    {
      ReportQueryMetaData eachQueryMd = (ReportQueryMetaData)itor.next();
      eachQueryMd.toDomElement(reportMd);
    }
    return reportMd;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object aRhs)
  {
    if (this == aRhs)
    {
      return true;
    }
    if (aRhs == null || !(aRhs instanceof ReportMetaData))
    {
      return false;
    }
    final ReportMetaData that = (ReportMetaData)aRhs;
    // The id and the report are not part of equality. Two metadata objects for different reports
    // can compare equal if all of their discovered and edited values match.
    if (reportSpecVersion != null ? !reportSpecVersion.equals(that.reportSpecVersion) : that.reportSpecVersion != null)
    {
      return false;
    }
    if (packageVersion != null ? !packageVersion.equals(that.packageVersion) : that.packageVersion != null)
    {
      return false;
    }
    if (this.supportsContentInsertion != that.supportsContentInsertion)
    {
      return false;
    }
    if (this.supportsContentSuppression != that.supportsContentSuppression)
    {
      return false;
    }
    if (this.supportsCsvFormat != that.supportsCsvFormat)
    {
      return false;
    }
    if (this.supportsHtmlFormat != that.supportsHtmlFormat)
    {
      return false;
    }
    if (this.supportsModifySorts != that.supportsModifySorts)
    {
      return false;
    }
    if (this.supportsPdfFormat != that.supportsPdfFormat)
    {
      return false;
    }
    if (this.supportsRuntimeFilters != that.supportsRuntimeFilters)
    {
      return false;
    }
    if (this.supportsSingleXlsFormat != that.supportsSingleXlsFormat)
    {
      return false;
    }
    if (this.supportsXlsFormat != that.supportsXlsFormat)
    {
      return false;
    }
    if (this.supportsSpreadsheetMLFormat != that.supportsSpreadsheetMLFormat)
    {
      return false;
    }
    if (this.supportsXmlFormat != that.supportsXmlFormat)
    {
      return false;
    }
    if (this.supportsLayoutDataXml != that.supportsLayoutDataXml)
    {
      return false;
    }
    if (this.supportsPagedHtml != that.supportsPagedHtml)
    {
      return false;
    }
    if (this.supportsXhtmlFormat != that.supportsXhtmlFormat)
    {
      return false;
    }
    if (this.supportsHtmlFragmentFormat != that.supportsHtmlFragmentFormat)
    {
      return false;
    }
    if (this.supportsXlwaFormat != that.supportsXlwaFormat)
    {
      return false;
    }
    if (this.supportsMhtmlFormat != that.supportsMhtmlFormat)
    {
      return false;
    }
    if (this.supportsXlsxDataFormat != that.supportsXlsxDataFormat)
    {
      return false;
    }
    // Child queries are compared as collections, with order ignored and per-element counts
    // required to match. A null set equals only another null set, and never an empty one.
    if (childQueryMetadata != null)
    {
      if (that.childQueryMetadata == null)
      {
        return false;
      } 
      else if (!CollectionUtils.isEqualCollection(childQueryMetadata, that.childQueryMetadata))
      {
        return false;
      }
    }
    else if (that.childQueryMetadata != null)
    {
      return false;
    }
    if (this.maxAgeForCachedReportSpecXml != null ? !this.maxAgeForCachedReportSpecXml.equals(that.maxAgeForCachedReportSpecXml) : that.maxAgeForCachedReportSpecXml != null)
    {
      return false;
    }
    if (this.packagePath != null ? !this.packagePath.equals(that.packagePath) : that.packagePath != null)
    {
      return false;
    }
    // The cache timestamp takes part in equality. Two otherwise identical objects initialized at
    // different moments are therefore unequal.
    if (!Util.areDateTimesEqual(this.cachedReportSpecAt, that.cachedReportSpecAt, true))
    {
      return false;
    }
    if (!StringUtils.equals(this.cachedReportSpecXml, that.cachedReportSpecXml))
    {
      return false;
    }
    return true;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Every field that feeds the hash is mutable. An instance whose flags, children or cache
    // fields change while it sits in a hashed collection can no longer be found there.
    int result;
    result = (packagePath != null ? packagePath.hashCode() : 0);
    result = 31 * result + (reportSpecVersion != null ? reportSpecVersion.hashCode() : 0);
    result = 31 * result + (packageVersion != null ? packageVersion.hashCode() : 0);
    result = 31 * result + (maxAgeForCachedReportSpecXml != null ? maxAgeForCachedReportSpecXml.hashCode() : 0);
    result = 31 * result + (supportsRuntimeFilters ? 1 : 0);
    result = 31 * result + (supportsModifySorts ? 1 : 0);
    result = 31 * result + (supportsContentInsertion ? 1 : 0);
    result = 31 * result + (supportsContentSuppression ? 1 : 0);
    result = 31 * result + (supportsHtmlFormat ? 1 : 0);
    result = 31 * result + (supportsPdfFormat ? 1 : 0);
    result = 31 * result + (supportsSingleXlsFormat ? 1 : 0);
    result = 31 * result + (supportsXlsFormat ? 1 : 0);
    result = 31 * result + (supportsSpreadsheetMLFormat ? 1 : 0);
    result = 31 * result + (supportsCsvFormat ? 1 : 0);
    result = 31 * result + (supportsXmlFormat ? 1 : 0);
    result = 31 * result + (supportsLayoutDataXml ? 1 : 0);
    result = 31 * result + (supportsPagedHtml ? 1 : 0);
    result = 31 * result + (supportsXhtmlFormat ? 1 : 0);
    result = 31 * result + (supportsHtmlFragmentFormat ? 1 : 0);
    result = 31 * result + (supportsXlwaFormat ? 1 : 0);
    result = 31 * result + (supportsMhtmlFormat ? 1 : 0);
    result = 31 * result + (supportsXlsxDataFormat ? 1 : 0);
    // The child set's hash is the sum of its elements' hashes, so it does not depend on iteration
    // order. This is consistent with the order-free comparison in equals.
    result = 31 * result + (childQueryMetadata != null ? childQueryMetadata.hashCode() : 0);
    result = 31 * result + (cachedReportSpecAt != null ? cachedReportSpecAt.hashCode() : 0);
    result = 31 * result + (cachedReportSpecXml != null ? cachedReportSpecXml.hashCode() : 0);
    return result;
  }
  
  /**
   * I return myself as a JSON object
   * @return JSONObject
   * 
   */
  public JSONObject toJSONObject() throws Exception
  {
    JSONObject jsonObject = new JSONObject();
    
    Set childQueryMetadata = this.getChildQueryMetadata();
    // When there is no child set, the output holds only the string "null" under reportMetaData,
    // and none of the support flags are written.
    if (childQueryMetadata == null)
    {
      jsonObject.put("reportMetaData", "null");
    }
    else
    {
      JSONArray reportQueryMetaDataItems = new JSONArray();
      
      for (Iterator itor = childQueryMetadata.iterator(); itor.hasNext(); )
      {
        ReportQueryMetaData eachQueryMd = (ReportQueryMetaData)itor.next();
  
        // Only process eachQueryMd if it has child data items; queries without data items are skipped.
        if ((eachQueryMd.getChildDataItems() != null) && (eachQueryMd.getChildDataItems().size() > 0))
        {
          reportQueryMetaDataItems.put(eachQueryMd.toJSONObject());
        }
      }
      jsonObject.put("reportQueryMetaDataItems", reportQueryMetaDataItems);
      jsonObject.put("supportsHtmlOutput", this.isSupportsHtmlFormat());
      jsonObject.put("supportsCsvOutput", this.isSupportsCsvFormat());
      jsonObject.put("supportsSingleXlsOutput", this.isSupportsSingleXlsFormat());
      jsonObject.put("supportsPdfOutput", this.isSupportsPdfFormat());
      jsonObject.put("supportsSpreadsheetMLOutput", this.isSupportsSpreadsheetMLFormat());
      jsonObject.put("supportsXlsOutput", this.isSupportsXlsFormat());
      jsonObject.put("supportsXmlOutput", this.isSupportsXmlFormat());
      jsonObject.put("supportsLayoutDataXmlOutput", this.isSupportsLayoutDataXml());
      jsonObject.put("supportsPagedHtmlOutput", this.isSupportsPagedHtml());
      // Reading these fields directly gives the same values as their getters, which add no checks.
      jsonObject.put("supportsXhtmlOutput", this.supportsXhtmlFormat);
      jsonObject.put("supportsHtmlFragmentOutput", this.supportsHtmlFragmentFormat);
      jsonObject.put("supportsXlwaOutput", this.supportsXlwaFormat);
      jsonObject.put("supportsMhtmlOutput", this.supportsMhtmlFormat);
      jsonObject.put("supportsXlsxDataOutput", this.supportsXlsxDataFormat);
      jsonObject.put("supportsContentInsertion", this.isSupportsContentInsertion());
      jsonObject.put("supportsContentSuppression", this.isSupportsContentSuppression());
      jsonObject.put("supportsRuntimeFilters", this.isSupportsRuntimeFilters());
      jsonObject.put("supportsModifySorts", this.isSupportsModifySorts());
    }
    return jsonObject;
  }  
}
