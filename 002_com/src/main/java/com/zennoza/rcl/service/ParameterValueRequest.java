/*
 * Describes one lookup of allowed parameter values and runs it through the shared
 * ParameterValueCache. Package path, value and display refs, CRN settings, raw filter and extra
 * params decide what is loaded and cached. Page size, page number and the two predicates are
 * applied later, per value, by ParameterValueResult, so they never split the cache. The same
 * request object is changed and re-executed when a result moves between pages.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.util.DefaultPropertySet;
import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.metadata.QueryItemMetaData;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterValueRequest implements Serializable {

  private static final Log log = LogFactory
      .getLog(ParameterValueRequest.class);

  private String packagePath;
  private String valueRef;
  private String displayValueRef;
  /**
   * Zero means no paging: ParameterValueResult then puts every value on one page.
   */
  private int itemsPerPage = 0;
  /**
   * Zero-based page index; values outside the real range are clamped by ParameterValueResult.
   */
  private int skipToPage = 0;
  /**
   * Predicates are not part of the cache key; they filter values after lookup, so different
   * predicates share one stored list.
   */
  private Predicate displayValuePredicate;
  private Predicate valuePredicate;

  /**
   * Part of the cache key and passed to the DAO when non-null, unlike the predicates.
   */
  private String rawFilterBy;
  private QueryItemMetaData valueMetaData;
  private CrnSettingsAndCredentials crnSettingsAndCredentials;
  /**
   * Text of the form name=v1,v2&name2=v3; parsed by getExtraParamsAsPropertySet.
   */
  private String extraParams;
  /**
   * Carried with the request but not read by the cache or result code here.
   */
  private CascadeContext cascadeContext;

  ParameterValueRequest() {
  }

  public ParameterValueRequest(String aPackagePath, String aValueRef, String aDisplayValueRef,
      CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
    this(aPackagePath, aValueRef, aDisplayValueRef, null, null, aCrnSettingsAndCredentials);
  }

  public ParameterValueRequest(String aPackagePath, String aValueRef, CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
    this(aPackagePath, aValueRef, null, null, null, aCrnSettingsAndCredentials);
  }

  public ParameterValueRequest(String aPackagePath, String aValueRef,
      Predicate aDisplayValuePredicate, Predicate aValuePredicate, CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
    this(aPackagePath, aValueRef, null, aDisplayValuePredicate, aValuePredicate, aCrnSettingsAndCredentials);
  }

  public ParameterValueRequest(String aPackagePath, String aValueRef,
      String aDisplayValueRef, Predicate aDisplayValuePredicate,
      Predicate aValuePredicate, CrnSettingsAndCredentials aCrnSettingsAndCredentials) {
    this.packagePath = aPackagePath;
    this.valueRef = aValueRef;
    this.displayValueRef = aDisplayValueRef;
    this.displayValuePredicate = aDisplayValuePredicate;
    this.valuePredicate = aValuePredicate;
    this.crnSettingsAndCredentials = aCrnSettingsAndCredentials;
  }

  public String getPackagePath() {
    return packagePath;
  }

  public void setPackagePath(String aPackagePath) {
    this.packagePath = aPackagePath;
  }

  public String getValueRef() {
    return valueRef;
  }

  public void setValueRef(String aValueRef) {
    this.valueRef = aValueRef;
  }

  public String getDisplayValueRef() {
    return displayValueRef;
  }

  public void setDisplayValueRef(String aDisplayValueRef) {
    this.displayValueRef = aDisplayValueRef;
  }

  public int getItemsPerPage() {
    return itemsPerPage;
  }

  public int getSkipToPage() {
    return skipToPage;
  }

  @XmlTransient
  public Predicate getDisplayValuePredicate() {
    return displayValuePredicate;
  }

  @XmlTransient
  public Predicate getValuePredicate() {
    return valuePredicate;
  }

  public QueryItemMetaData getValueMetaData() {
    return valueMetaData;
  }

  public void setValueMetaData(QueryItemMetaData aValueMetaData) {
    this.valueMetaData = aValueMetaData;
  }

  public void setItemsPerPage(int aItemsPerPage) {
    this.itemsPerPage = aItemsPerPage;
  }

  public void setSkipToPage(int aSkipToPage) {
    this.skipToPage = aSkipToPage;
  }

  public void setDisplayValuePredicate(Predicate aDisplayValuePredicate) {
    this.displayValuePredicate = aDisplayValuePredicate;
  }

  public void setValuePredicate(Predicate aValuePredicate) {
    this.valuePredicate = aValuePredicate;
  }

  /**
   * A null predicate accepts everything, so with neither set every value matches. The display
   * predicate sees the display text, the value predicate the raw value, and both must accept.
   */
  public boolean matches(IReportParameterValue aValue) {
    return ((displayValuePredicate == null) || (displayValuePredicate.evaluate(aValue
        .getDisplayText())))
        && ((valuePredicate == null) || (valuePredicate.evaluate(aValue
            .getValue())));
  }

  /**
   * Each call returns a new result built from the request's current settings.
   */
  public ParameterValueResult execute() {
    return ParameterValueCache.getInstance().getAllowedParameterValues(this);
  }

  /**
   * True when either predicate is set; ParameterValueResult then copies only matching values into
   * a new list.
   */
  public boolean hasFilters() {
    return (displayValuePredicate != null) || (valuePredicate != null);
  }

  public String getRawFilterBy() {
    return rawFilterBy;
  }

  public void setRawFilterBy(String aRawFilterBy) {
    this.rawFilterBy = aRawFilterBy;
  }

  public String getExtraParams() {
    return extraParams;
  }

  public void setExtraParams(String aExtraParams) {
    this.extraParams = aExtraParams;
  }

  public CrnSettingsAndCredentials getCrnSettingsAndCredentials() {
    return crnSettingsAndCredentials;
  }

  public CascadeContext getCascadeContext() {
    return cascadeContext;
  }

  public void setCascadeContext(CascadeContext aCascadeContext) {
    this.cascadeContext = aCascadeContext;
  }

  /**
   * Extra params and cascade context are not printed.
   */
  public String toString() {
    return "ParameterValueRequest{"
        + "packagePath='" + packagePath + '\''
        + ", valueRef='" + valueRef + '\''
        + ", displayValueRef='" + displayValueRef + '\''
        + ", itemsPerPage=" + itemsPerPage
        + ", skipToPage=" + skipToPage
        + ", displayValuePredicate=" + displayValuePredicate
        + ", valuePredicate=" + valuePredicate
        + ", rawFilterBy='" + rawFilterBy + '\''
        + ", valueMetaData=" + valueMetaData
        + ", crnSettingsAndCredentials=" + crnSettingsAndCredentials
        + '}';
  }

  /**
   * A new set is built on each call, which is why CacheKey compares these sets by text. Example:
   * "region=EU,US&year=2020" gives region with EU and US, and year with 2020. Parts such as
   * "flag", "a=b=c" or "a=" do not split into two tokens and are skipped with a debug line. A null
   * string gives an empty set.
   */
  public IPropertySet getExtraParamsAsPropertySet() {
    IPropertySet ps = new DefaultPropertySet("extraParams");
    if (extraParams == null) {
      return ps;
    }
    String[] params = extraParams.split("&");
    for (int i = 0; i < params.length; i++) {
      String[] eachParam = params[i].split("=");
      if (eachParam.length == 2) {
        ps.addProperty(eachParam[0], eachParam[1].split(","));
      } else {
        log.debug("skipping parameter [" + params[i]
            + "], since it doesn't split into two tokens");
      }
    }
    return ps;
  }
}
