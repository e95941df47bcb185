/*
 * Holds the summary of one report run: who asked for it, which report and profile it used, its
 * schedule ids, view counts and paging state, and one output record per output format. A summary
 * is filled in two steps. initializeFromReportExecutionRequest copies the facts known from the
 * request. updateFromReportInstance then clears every format's availability flag and marks and
 * sizes only the formats the instance produced. The per-format list is built once in the
 * constructor, in int-value order, and every format accessor reaches its entry through
 * getOutputSummaryFor; equals and hashCode cover the same set of fields.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.MLString;
import com.zennoza.rcl.core.MLStringValue;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ReportExecutionStyleEnum;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Abstract, so only subclasses are built; they reach the constructors, the protected profile-name
 * field and the protected size helpers.
 */
public abstract class AbstractReportInstanceSummary {

  private Long reportExecutionRequestId;
  private String userLogon;
  private Long reportInstanceId;
  /**
   * Created empty here so setReportProfileName can write values into it; only
   * setHibernateReportProfileName replaces this instance.
   */
  protected MLString reportProfileName = new MLString();
  /**
   * Like reportProfileName, this instance is created up front and filled by setReportName rather
   * than replaced, except through setHibernateReportName.
   */
  private MLString reportName = new MLString();
  private String path;
  private Long sourceRerId;
  private Date lastViewedOn;
  private int numberOfTimesViewed;
  /**
   * Raw list of ReportOutputSummary, one per output format, at the position given by that format's
   * int value; this class never adds to it or removes from it after the constructor.
   */
  private List /* <ReportOutputSummary> */outputSummaries;
  private boolean isBurst = false;
  private Long scheduleId, scheduleExecutionId;
  /**
   * Defaults that apply until initializeFromReportExecutionRequest or updateFromReportInstance
   * overwrite them, possibly with null.
   */
  private ReportExecutionStyleEnum executionStyle = ReportExecutionStyleEnum.FULL_OUTPUT;
  private ReportExecutionPagingStatusEnum pagingStatus = ReportExecutionPagingStatusEnum.NOT_STARTED;
  /**
   * Both stay 0 until updateFromReportInstance copies them from a report instance; no range is
   * checked.
   */
  private int totalPages, maxPages;
  
  /**
   * Leaves the request id null, but the per-format list is still built in full.
   */
  protected AbstractReportInstanceSummary() {
    this(null);
  }
  
  protected AbstractReportInstanceSummary(Long aRerId) {
    reportExecutionRequestId = aRerId;
    // Copied into a new ArrayList so the sort below reorders only this copy and not the enum's own
    // list.
    List validOutputTypes = new ArrayList(OutputFormatEnum.getEnumList());
    // After sorting, position i holds the format with the i-th lowest int value. Lookups by
    // getValue() find the right entry only if the values run 0, 1, 2 and so on without gaps, so a
    // format with value 3 must land at index 3.
    Collections.sort(validOutputTypes, AbstractEnum.ByIntValueComparator);
    // one summary per format, indexed by the format's int value
    outputSummaries = new ArrayList(validOutputTypes.size());
    OutputFormatEnum eachFormat = null;
    for (Iterator itor = validOutputTypes.iterator(); itor.hasNext(); ) {
      eachFormat = (OutputFormatEnum)itor.next();
      // Every entry starts unavailable with both sizes 0, so a fresh summary reports no available
      // formats.
      outputSummaries.add(new ReportOutputSummary(eachFormat, false, 0L, 0L));
    }
  }
  
  /**
   * Expects a non-null request with a non-null target and execution inputs; it calls getTarget
   * several times and dereferences each result.
   */
  public void initializeFromReportExecutionRequest(ReportExecutionRequest aRer) {
    this.setReportExecutionRequestId(aRer.getId());
    this.setReportProfileName(aRer.getTarget().getMultiLingualName());
    IReportExecutionRequestTarget target = aRer.getTarget();
    // Composite and anonymous targets get fixed English labels. Only other targets go through
    // getTargetReport, whose multilingual name is used.
    if (target instanceof CompositeReport) {
      setReportName(new MLString("Composite Report", RclLocaleCache.getEnglishLocale()));
    }
    else if (target instanceof AnonymousReport) {
      setReportName(new MLString("Anonymous Report", RclLocaleCache.getEnglishLocale()));
    }
    else {
      setReportName(target.getTargetReport().getMultiLingualName());
    }
    this.setPath(aRer.getTarget().getPath());
    this.setUserLogon(aRer.getUserLogon());
    // Stays null when the request has no source request.
    this.setSourceRerId(aRer.getSourceRer() != null? aRer.getSourceRer().getId(): null);
    this.setExecutionStyle(aRer.getReportExecutionInputs().getExecutionStyle());
    this.setScheduleExecutionId(aRer.getScheduleExecutionId());
    this.setScheduleId(aRer.getScheduleId());
  }
  
  /**
   * Order matters here: the availability flags are reset before the loop, so only the outputs of
   * this instance end up marked.
   */
  public void updateFromReportInstance(ReportInstance aReportInstance) {
    
    // Formats produced by an earlier instance but missing from this one now read as unavailable,
    // while their sizes keep whatever was last set.
    resetOutputAvailableFlags();
    
    setReportInstanceId(aReportInstance.getId());
    setNumberOfTimesViewed(aReportInstance.getNumberOfTimesViewed());
    setLastViewedOn(aReportInstance.getLastViewedOn());
    
    ReportOutputSummary outputSummary = null;
    ReportOutput eachOutput = null;
    for (Iterator itor = aReportInstance.getReportOutputs().iterator(); itor.hasNext(); ) {
      eachOutput = (ReportOutput)itor.next();
      // Each output's format must map into the list. If two outputs share a format, both update
      // the same entry, and the later one in iteration order writes last.
      outputSummary = getOutputSummaryFor(eachOutput.getOutputFormat());
      outputSummary.setAvailable(true);
      outputSummary.updateFromReportOutput(eachOutput);
    }
    // Copied as given; a null paging status from the instance replaces the NOT_STARTED default.
    setTotalPages(aReportInstance.getTotalPages());
    setMaxPages(aReportInstance.getMaxPages());
    setPagingStatus(aReportInstance.getPagingStatus());
  }
  
  public Long getReportExecutionRequestId() {
    return reportExecutionRequestId;
  }
  public void setReportExecutionRequestId(Long aReportExecutionRequestId) {
    this.reportExecutionRequestId = aReportExecutionRequestId;
  }
  public String getUserLogon() {
    return userLogon;
  }
  public void setUserLogon(String aUserLogon) {
    this.userLogon = aUserLogon;
  }
  
  /**
   * Neither initialize method sets this flag, and equals and hashCode ignore it.
   */
  public void setBurst(boolean aIsBurst){
    isBurst=aIsBurst;
  }
  
  public boolean isBurst(){
    return isBurst;
  }
  /**
   * Not part of equals or hashCode, so two summaries that differ only in source request compare
   * equal.
   */
  public Long getSourceRerId() {
    return sourceRerId;
  }
  public void setSourceRerId(Long aSourceRerId) {
    this.sourceRerId = aSourceRerId;
  }
  public Long getReportInstanceId() {
    return reportInstanceId;
  }
  public void setReportInstanceId(Long aReportInstanceId) {
    this.reportInstanceId = aReportInstanceId;
  }
  public MLString getReportProfileName() {
    return reportProfileName;
  }
  /**
   * Writes the given values into the held MLString instead of storing the argument, so an object
   * returned earlier by getReportProfileName reflects the change.
   */
  public void setReportProfileName(MLString aReportProfileName) {
    this.reportProfileName.setValues(aReportProfileName.getValues());
  }
  protected MLString getHibernateReportProfileName() {
    return reportProfileName;
  }
  /**
   * Swaps the reference itself; after this call the public getter returns the passed object.
   */
  protected void setHibernateReportProfileName(MLString aReportProfileName) {
    this.reportProfileName = aReportProfileName;
  }
  
  /**
   * Resolves the profile name for one locale through the fallback chain in
   * getStringValueFromMLString; a null locale throws.
   */
  public String getReportProfileName(RclLocale aRclLocale) {
    return getStringValueFromMLString(this.reportProfileName, aRclLocale);
  }
  
  public String getReportName(RclLocale aRclLocale) {
    return getStringValueFromMLString(this.reportName, aRclLocale);
  }
  // falls back from the locale to its parent language, then the system default, then any value
  private String getStringValueFromMLString(MLString aMlString, RclLocale aRclLocale) {
    // Checked before any lookup, so a null locale never reaches the MLString.
    if (aRclLocale == null) {
      throw new RuntimeException("locale is null");
    }
    MLStringValue value = aMlString.getMLStringValue(aRclLocale);
    if (value != null) {
      return value.getValue();
    }
    // The parent language is tried only when it exists and has a different id from the locale,
    // which avoids repeating the first lookup. For example, a regional locale with no value but a
    // parent language that has one returns the parent's value. If the check is skipped, value is
    // still null and control falls through.
    if (aRclLocale.getParentLanguage() != null && aRclLocale.getId() != aRclLocale.getParentLanguage().getId()) {
      value = aMlString.getMLStringValue(aRclLocale.getParentLanguage());
    }
    if (value != null) {
      return value.getValue();
    }
    // Third step: the system default locale from RclLocaleCache.
    value = aMlString.getMLStringValue(RclLocaleCache.getSystemDefaultLocale());
    if (value != null) {
      return value.getValue();
    }
    // Last resort once all three locale lookups come back empty: whatever value the MLString
    // holds.
    return aMlString.getAnyMLStringValue().getValue();
  }
  public MLString getReportName() {
    return reportName;
  }
  public void setReportName(MLString aMlReportName) {
    this.reportName.setValues(aMlReportName.getValues());
  }
  protected MLString getHibernateReportName() {
    return reportName;
  }
  protected void setHibernateReportName(MLString aMlReportName) {
    this.reportName = aMlReportName;
  }
  /**
   * The path is not compared in equals or included in hashCode.
   */
  public String getPath() {
    return path;
  }
  public void setPath(String aPath) {
    this.path = aPath;
  }
  public Date getLastViewedOn() {
    return lastViewedOn;
  }
  public void setLastViewedOn(Date aLastViewedOn) {
    this.lastViewedOn = aLastViewedOn;
  }
  public int getNumberOfTimesViewed() {
    return numberOfTimesViewed;
  }
  public void setNumberOfTimesViewed(int aNumberOfTimesViewed) {
    this.numberOfTimesViewed = aNumberOfTimesViewed;
  }
  
  /**
   * Looks up by list position, so a format whose int value lies outside the list's range makes
   * ArrayList.get throw IndexOutOfBoundsException.
   */
  public ReportOutputSummary getOutputSummaryFor(OutputFormatEnum aFormatType) {
    return (ReportOutputSummary)outputSummaries.get(aFormatType.getValue());
  }
  
  /**
   * Clears only the availability flags; compressed and uncompressed sizes are left as they were.
   */
  protected void resetOutputAvailableFlags() {
    ReportOutputSummary eachSummary = null;
    for (Iterator itor = outputSummaries.iterator(); itor.hasNext(); ) {
      eachSummary = (ReportOutputSummary)itor.next();
      eachSummary.setAvailable(false);
    }
  }
  
  /**
   * Returns the held list itself, so changes made through it alter this summary and its equals and
   * hashCode results.
   */
  public List getOutputSummaries() {
    return outputSummaries;
  }
  
  /**
   * Package-private, so only classes in this package can toggle a format directly.
   */
  void setOutputAvailable(OutputFormatEnum aType, boolean aValue) {
    getOutputSummaryFor(aType).setAvailable(aValue);
  }
  /**
   * These protected helpers forward to the entry for one format; most per-format public accessors
   * below are thin wrappers over them.
   */
  protected long getCompressedSizeFor(OutputFormatEnum aFormat) {
    return getOutputSummaryFor(aFormat).getCompressedSize();
  }
  protected void setCompressedSizeFor(OutputFormatEnum aFormat, long aSize) {
    getOutputSummaryFor(aFormat).setCompressedSize(aSize);
  }
  protected long getUncompressedSizeFor(OutputFormatEnum aFormat) {
    return getOutputSummaryFor(aFormat).getUncompressedSize();
  }
  
  protected void setUncompressedSizeFor(OutputFormatEnum aFormat, long aSize) {
    getOutputSummaryFor(aFormat).setUncompressedSize(aSize);
  }
  
  /**
   * The public accessors below come in groups of six per format: availability flag, compressed
   * size and uncompressed size, each with a getter and a setter.
   */
  public boolean isMhtmlFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.MHTML).isAvailable();
  }
  public void setMhtmlFormatAvailable(boolean aIsAvail) {
    getOutputSummaryFor(OutputFormatEnum.MHTML).setAvailable(aIsAvail);
  }
  public long getMhtmlCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.MHTML);
  }
  public void setMhtmlCompressedSize(long aCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.MHTML, aCompressedSize);
  }
  public long getMhtmlUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.MHTML);
  }
  public void setMhtmlUncompressedSize(long aUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.MHTML, aUncompressedSize);
  }
  
  public boolean isHtmlFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.HTML).isAvailable();
  }
  public void setHtmlFormatAvailable(boolean aIsAvail) {
    getOutputSummaryFor(OutputFormatEnum.HTML).setAvailable(aIsAvail);
  }
  public long getHtmlCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.HTML);
  }
  public void setHtmlCompressedSize(long aCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.HTML, aCompressedSize);
  }
  public long getHtmlUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.HTML);
  }
  public void setHtmlUncompressedSize(long aUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.HTML, aUncompressedSize);
  }
  
  public boolean isPdfFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.PDF).isAvailable();
  }
  public void setPdfFormatAvailable(boolean aIsAvail) {
    getOutputSummaryFor(OutputFormatEnum.PDF).setAvailable(aIsAvail);
  }
  public long getPdfCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.PDF);
  }
  public void setPdfCompressedSize(long aPdfCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.PDF, aPdfCompressedSize);
  }
  public long getPdfUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.PDF);
  }
  public void setPdfUncompressedSize(long aPdfUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.PDF, aPdfUncompressedSize);
  }
  
  /**
   * The Xls accessors map to the singleXLS format.
   */
  public boolean isXlsFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.singleXLS).isAvailable();
  }
  public void setXlsFormatAvailable(boolean aIsAvail) {
    getOutputSummaryFor(OutputFormatEnum.singleXLS).setAvailable(aIsAvail);
  }
  public long getXlsCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.singleXLS);
  }
  public void setXlsCompressedSize(long aCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.singleXLS, aCompressedSize);
  }
  public long getXlsUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.singleXLS);
  }
  public void setXlsUncompressedSize(long aUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.singleXLS, aUncompressedSize);
  }
  
  public boolean isSpreadsheetMlFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.spreadsheetML).isAvailable();
  }
  public void setSpreadsheetMlFormatAvailable(boolean aIsAvail) {
    getOutputSummaryFor(OutputFormatEnum.spreadsheetML).setAvailable(aIsAvail);
  }
  public long getSpreadsheetMlCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.spreadsheetML);
  }
  public void setSpreadsheetMlCompressedSize(long aCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.spreadsheetML, aCompressedSize);
  }
  public long getSpreadsheetMlUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.spreadsheetML);
  }
  public void setSpreadsheetMlUncompressedSize(long aUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.spreadsheetML, aUncompressedSize);
  }
  
  /**
   * The ExcelWebArchive accessors map to the XLWA format.
   */
  public boolean isExcelWebArchiveFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.XLWA).isAvailable();
  }
  public void setExcelWebArchiveFormatAvailable(boolean aIsAvail) {
    getOutputSummaryFor(OutputFormatEnum.XLWA).setAvailable(aIsAvail);
  }
  public long getExcelWebArchiveCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.XLWA);
  }
  public void setExcelWebArchiveCompressedSize(long aCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.XLWA, aCompressedSize);
  }
  public long getExcelWebArchiveUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.XLWA);
  }
  public void setExcelWebArchiveUncompressedSize(long aUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.XLWA, aUncompressedSize);
  }
  public boolean isXmlFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.XML).isAvailable();
  }
  public void setXmlFormatAvailable(boolean aXmlFormatAvailable) {
    getOutputSummaryFor(OutputFormatEnum.XML).setAvailable(aXmlFormatAvailable);
  }
  public long getXmlCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.XML);
  }
  public void setXmlCompressedSize(long aXmlCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.XML, aXmlCompressedSize);
  }
  public long getXmlUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.XML);
  }
  public void setXmlUncompressedSize(long aXmlUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.XML, aXmlUncompressedSize);
  }
  
  public boolean isCsvFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.CSV).isAvailable();
  }
  public void setCsvFormatAvailable(boolean aCsvFormatAvailable) {
    getOutputSummaryFor(OutputFormatEnum.CSV).setAvailable(aCsvFormatAvailable);
  }
  public long getCsvCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.CSV);
  }
  public void setCsvCompressedSize(long aCsvCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.CSV, aCsvCompressedSize);
  }
  public long getCsvUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.CSV);
  }
  public void setCsvUncompressedSize(long aCsvUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.CSV, aCsvUncompressedSize);
  }
  
  /**
   * The Ldx accessors map to the layoutDataXML format.
   */
  public boolean isLdxFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.layoutDataXML).isAvailable();
  }
  public void setLdxFormatAvailable(boolean aIsFormatAvail) {
    getOutputSummaryFor(OutputFormatEnum.layoutDataXML).setAvailable(aIsFormatAvail);
  }
  public long getLdxCompressedSize() {
    return getCompressedSizeFor(OutputFormatEnum.layoutDataXML);
  }
  public void setLdxCompressedSize(long aCompressedSize) {
    setCompressedSizeFor(OutputFormatEnum.layoutDataXML, aCompressedSize);
  }
  public long getLdxUncompressedSize() {
    return getUncompressedSizeFor(OutputFormatEnum.layoutDataXML);
  }
  public void setLdxUncompressedSize(long aUncompressedSize) {
    setUncompressedSizeFor(OutputFormatEnum.layoutDataXML, aUncompressedSize);
  }
  /**
   * From here on, the accessors reach the summary entry directly instead of going through the
   * helpers; the effect is the same, since the helpers only forward.
   */
  public boolean isPagedHtmlFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.PAGED_HTML).isAvailable();
  }
  
  public void setPagedHtmlFormatAvailable(boolean aIsFormatAvail) {
    getOutputSummaryFor(OutputFormatEnum.PAGED_HTML).setAvailable(aIsFormatAvail);
  }
  
  public void setPagedHtmlUncompressedSize(long aUncompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.PAGED_HTML).setUncompressedSize(aUncompressedSize);
  }
  
  public long getPagedHtmlUncompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.PAGED_HTML).getUncompressedSize();
  }
  
  public void setPagedHtmlCompressedSize(long aCompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.PAGED_HTML).setCompressedSize(aCompressedSize);
  }
  
  public long getPagedHtmlCompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.PAGED_HTML).getCompressedSize();
  }
  
  public boolean isXhtmlFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.XHTML).isAvailable();
  }
  
  public void setXhtmlFormatAvailable(boolean aIsFormatAvail) {
    getOutputSummaryFor(OutputFormatEnum.XHTML).setAvailable(aIsFormatAvail);
  }
  
  public void setXhtmlUncompressedSize(long aUncompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.XHTML).setUncompressedSize(aUncompressedSize);
  }
  
  public long getXhtmlUncompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.XHTML).getUncompressedSize();
  }
  
  public void setXhtmlCompressedSize(long aCompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.XHTML).setCompressedSize(aCompressedSize);
  }
  
  public long getXhtmlCompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.XHTML).getCompressedSize();
  }
  
  public boolean isHtmlFragmentFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.HTMLFragment).isAvailable();
  }
  
  public void setHtmlFragmentFormatAvailable(boolean aIsFormatAvail) {
    getOutputSummaryFor(OutputFormatEnum.HTMLFragment).setAvailable(aIsFormatAvail);
  }
  
  public void setHtmlFragmentUncompressedSize(long aUncompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.HTMLFragment).setUncompressedSize(aUncompressedSize);
  }
  
  public long getHtmlFragmentUncompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.HTMLFragment).getUncompressedSize();
  }
  
  public void setHtmlFragmentCompressedSize(long aCompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.HTMLFragment).setCompressedSize(aCompressedSize);
  }
  
  public long getHtmlFragmentCompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.HTMLFragment).getCompressedSize();
  }
  
  public boolean isXlsxDataFormatAvailable() {
    return getOutputSummaryFor(OutputFormatEnum.XLSX_DATA).isAvailable();
  }
  
  public void setXlsxDataFormatAvailable(boolean aIsFormatAvail) {
    getOutputSummaryFor(OutputFormatEnum.XLSX_DATA).setAvailable(aIsFormatAvail);
  }
  
  public void setXlsxDataUncompressedSize(long aUncompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.XLSX_DATA).setUncompressedSize(aUncompressedSize);
  }
  
  public long getXlsxDataUncompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.XLSX_DATA).getUncompressedSize();
  }
  
  public void setXlsxDataCompressedSize(long aCompressedSize) {
    getOutputSummaryFor(OutputFormatEnum.XLSX_DATA).setCompressedSize(aCompressedSize);
  }
  
  public long getXlsxDataCompressedSize() {
    return getOutputSummaryFor(OutputFormatEnum.XLSX_DATA).getCompressedSize();
  }
  
  /**
   * Collected into a HashSet, so the array is not ordered by int value and each format appears at
   * most once.
   */
  public OutputFormatEnum[] getAvailableOutputFormats() {
    Set formats = new HashSet();
    for (Iterator it = outputSummaries.iterator(); it.hasNext(); ) {
      ReportOutputSummary outputSummary = (ReportOutputSummary)it.next();
      if (outputSummary.isAvailable()) {
        formats.add(outputSummary.getOutputFormat());
      }
    }
    // Because the template array has length zero, toArray allocates an array of the right size
    // when any format is available, and returns EMPTY_FORMAT_ARRAY itself when none is.
    return (OutputFormatEnum[])formats.toArray(OutputFormatEnum.EMPTY_FORMAT_ARRAY);
  }
  
  public ReportExecutionStyleEnum getExecutionStyle() {
    return executionStyle;
  }
  
  public void setExecutionStyle(ReportExecutionStyleEnum aExecutionStyle) {
    executionStyle = aExecutionStyle;
  }
  
  /**
   * The constant is the receiver of equals, so a null executionStyle yields false instead of
   * throwing.
   */
  public boolean isPaged() {
    return ReportExecutionStyleEnum.PAGED_OUTPUT.equals(executionStyle);
  }
  
  public ReportExecutionPagingStatusEnum getPagingStatus() {
    return pagingStatus;
  }
  
  public void setPagingStatus(ReportExecutionPagingStatusEnum aPagingStatus) {
    this.pagingStatus = aPagingStatus;
  }
  
  
  public int getTotalPages() {
    return totalPages;
  }
  
  public void setTotalPages(int aTotalPages) {
    this.totalPages = aTotalPages;
  }
  
  public int getMaxPages() {
    return maxPages;
  }
  
  public void setMaxPages(int aMaxPages) {
    this.maxPages = aMaxPages;
  }
  
  public Long getScheduleId() {
    return scheduleId;
  }
  
  public void setScheduleId(Long aScheduleId) {
    scheduleId = aScheduleId;
  }
  
  public Long getScheduleExecutionId() {
    return scheduleExecutionId;
  }
  
  public void setScheduleExecutionId(Long aScheduleExecutionId) {
    scheduleExecutionId = aScheduleExecutionId;
  }
  
  /**
   * Compares the identifying, viewing, paging and output fields for equality.
   * 
   * @param anObject object to be tested.
   * @return true if supplied object is a summary with equal compared fields.
   */
  @Override
  public boolean equals(Object anObject) {
    // Identity shortcut: the same instance is equal without any field checks.
    if (this == anObject) {
      return true;
    }
    // Null fails this instanceof test, and any two subclass instances can compare equal if their
    // compared fields match.
    if (!(anObject instanceof AbstractReportInstanceSummary)) {
      return false;
    }
    AbstractReportInstanceSummary rhs =
      (AbstractReportInstanceSummary) anObject;
    if (scheduleExecutionId != null ? !scheduleExecutionId.equals(rhs.scheduleExecutionId) : rhs.scheduleExecutionId != null) {
      return false;
    }
    if (scheduleId != null ? !scheduleId.equals(rhs.scheduleId) : rhs.scheduleId != null) {
      return false;
    }
    if (numberOfTimesViewed != rhs.numberOfTimesViewed) {
      return false;
    }
    if (lastViewedOn != null ? !lastViewedOn.equals(rhs.lastViewedOn) : rhs.lastViewedOn != null) {
      return false;
    }
    if (reportExecutionRequestId != null ? !reportExecutionRequestId.equals(rhs.reportExecutionRequestId) : rhs.reportExecutionRequestId != null) {
      return false;
    }
    if (reportInstanceId != null ? !reportInstanceId.equals(rhs.reportInstanceId) : rhs.reportInstanceId != null) {
      return false;
    }
    if (reportName != null ? !reportName.equals(rhs.reportName) : rhs.reportName != null) {
      return false;
    }
    if (reportProfileName != null ? !reportProfileName.equals(rhs.reportProfileName) : rhs.reportProfileName != null) {
      return false;
    }
    if (userLogon != null ? !userLogon.equals(rhs.userLogon) : rhs.userLogon != null) {
      return false;
    }
    if (executionStyle != null ? !executionStyle.equals(rhs.executionStyle) : rhs.executionStyle != null) {
      return false;
    }
    if (pagingStatus != null ? !pagingStatus.equals(rhs.pagingStatus) : rhs.pagingStatus != null) {
      return false;
    }
    if (totalPages != rhs.totalPages) {
      return false;
    }
    if (maxPages != rhs.maxPages) {
      return false;
    }
    // List equality compares the entries in order, using ReportOutputSummary's own equals.
    if (outputSummaries != null ? !outputSummaries.equals(rhs.outputSummaries) : rhs.outputSummaries != null) {
      return false;
    }
    return true;
  }
  
  /**
   * @return hashCode value.
   */
  @Override
  public int hashCode() {
    // Mixes exactly the fields that equals compares, so equal summaries get equal hashes. Changing
    // any of them after storing the summary in a hash-based collection leaves it filed under its
    // old hash.
    int result = 0;
    // Each step multiplies the running value by 29 and adds the next field's hash, with 0 for
    // null. For example, with request id 5 and all other fields null or 0, the value is 5 after
    // this line and 145 after the next; int overflow simply wraps.
    result = 29 * result + (reportExecutionRequestId != null ? reportExecutionRequestId.hashCode() : 0);
    result = 29 * result + (scheduleExecutionId != null ? scheduleExecutionId.hashCode() : 0);
    result = 29 * result + (scheduleId != null ? scheduleId.hashCode() : 0);
    result = 29 * result + (userLogon != null ? userLogon.hashCode() : 0);
    result = 29 * result + (reportInstanceId != null ? reportInstanceId.hashCode() : 0);
    result = 29 * result + (reportProfileName != null ? reportProfileName.hashCode() : 0);
    result = 29 * result + (reportName != null ? reportName.hashCode() : 0);
    result = 29 * result + (lastViewedOn != null ? lastViewedOn.hashCode() : 0);
    result = 29 * result + numberOfTimesViewed;
    result = 29 * result + (executionStyle != null ? executionStyle.hashCode() : 0);
    result = 29 * result + (pagingStatus != null ? pagingStatus.hashCode() : 0);
    result = 29 * result + totalPages;
    result = 29 * result + maxPages;
    result = 29 * result + (outputSummaries != null ? outputSummaries.hashCode() : 0);
    return result;
  }
}
