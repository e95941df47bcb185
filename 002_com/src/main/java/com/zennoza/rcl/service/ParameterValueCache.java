/*
 * Answers requests for a parameter's allowed values through one shared instance. Registered
 * auxiliary providers are asked first, in registration order, and the first non-null answer is
 * returned as is. Otherwise the full value list is looked up under a CacheKey; on a miss it is
 * loaded through CrnParameterValuesDao over a CrnFacade, sorted by display text and stored unless
 * row level security applies. Either way a new ParameterValueResult filters and pages that full
 * list for the request, and flush empties the stored lists.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.concurrent.ThreadSafeCache;
import com.zennoza.ftl.util.IProperty;
import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.metadata.QueryItemMetaData;
import com.zennoza.rcl.service.impl.CrnParameterValuesDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParameterValueCache {
  private static final Log log = LogFactory.getLog(ParameterValueCache.class);
  /**
   * Created eagerly; getInstance always returns this one object, so every caller shares its
   * providers and stored lists.
   */
  private static final ParameterValueCache instance = new ParameterValueCache();

  /**
   * Order matters: checkAuxiliaryProviders stops at the first provider that returns non-null, so
   * an earlier registration shadows later ones for the same request.
   */
  private List auxiliaryProviders = new ArrayList();
  private ThreadSafeCache parameterValueCache;

  protected ParameterValueCache() {
    this.parameterValueCache = new ThreadSafeCache(new HashMap());
  }

  public static ParameterValueCache getInstance() {
    return instance;
  }

  public void registerAuxiliaryProvider(AuxiliaryProvider aProvider) {
    log.debug("a new param value AuxiliaryProvider was registered ["
        + aProvider.getId() + "]");
    // Nothing checks for duplicates, so a provider registered twice is asked twice for each
    // request.
    this.auxiliaryProviders.add(aProvider);
  }

  public void flush() {
    log.info("flushing metadata cache");
    // Only the stored value lists are dropped; registered providers stay.
    this.parameterValueCache.clearCache();
  }

  /**
   * Returns null when no provider is registered or every provider returns null, which tells the
   * caller to fall back to the cache.
   */
  protected ParameterValueResult checkAuxiliaryProviders(
      ParameterValueRequest aRequest) {
    log.debug("checking auxiliary providers for param value request ["
        + aRequest + "]");
    ParameterValueResult result = null;

    Iterator itor = auxiliaryProviders.iterator();
    while (itor.hasNext()) {
      AuxiliaryProvider eachProvider = (AuxiliaryProvider) itor.next();
      result = eachProvider.getAllowedParameterValues(aRequest);
      if (result != null) {
        log.debug("parameter values for [" + aRequest.getValueRef()
            + "] supplied by auxiliary provider [" + eachProvider.getId()
            + "]");
        break;
      } else {
        log.debug("provider [" + eachProvider.getId()
            + "] did not supply a value");
      }
    }

    return result;
  }

  public ParameterValueResult getAllowedParameterValues(
      final ParameterValueRequest aRequest) {
    // A provider's result goes back unchanged: it is neither stored nor paged here, so the
    // provider must honour the request's paging itself.
    ParameterValueResult result = this.checkAuxiliaryProviders(aRequest);
    if (result != null) {
      log.debug("*** param values supplied from auxiliary provider for request ["
          + aRequest + "]");
      return result;
    }
    // Built once and used twice, for the key and for the DAO's parameters, so both see the same
    // parsed names and values.
    IPropertySet extraParamsPropertySet = aRequest
        .getExtraParamsAsPropertySet();
    // Key equality covers CRN settings, value and display refs, package path, extra params and raw
    // filter, but not page size or page number. So one stored list serves every page, and paging
    // is redone on each call, hit or miss.
    CacheKey key = new CacheKey(aRequest.getCrnSettingsAndCredentials()
        .getCrnSettings(), aRequest.getValueRef(), aRequest
        .getDisplayValueRef(), aRequest.getPackagePath(),
        extraParamsPropertySet, aRequest.getRawFilterBy());

    List allAllowedValues = (List) this.parameterValueCache
        .retrieveFromCache(key);
    if (allAllowedValues == null) {
      CrnFacade crnFacade = new CrnFacade(aRequest
          .getCrnSettingsAndCredentials());
      CrnParameterValuesDao dao;
      // A null raw filter selects the constructor without a filter argument.
      if (aRequest.getRawFilterBy() == null) {
        dao = new CrnParameterValuesDao("SomeParam", aRequest.getValueRef(),
            aRequest.getDisplayValueRef(), aRequest.getPackagePath(),
            crnFacade);
      } else {
        dao = new CrnParameterValuesDao("SomeParam", aRequest.getValueRef(),
            aRequest.getDisplayValueRef(), aRequest.getPackagePath(),
            crnFacade, aRequest.getRawFilterBy());
      }

      // Each extra param is added with all its values before getAllowedValues runs, so it shapes
      // the query.
      Iterator itor = extraParamsPropertySet.getProperties().values()
          .iterator();
      while (itor.hasNext()) {
        IProperty eachProperty = (IProperty) itor.next();
        dao.getRerParameterSet().addParameter(eachProperty.getName(),
            eachProperty.getValues());
      }

      IReportParameter paramWithAllowedValues = dao.getAllowedValues();
      // Sorting happens before storing, so cache hits come back already in display order.
      paramWithAllowedValues.sortValuesByDisplayText();

      allAllowedValues = paramWithAllowedValues.getValues();
      // When row level security applies, the list is used for this call only and every later
      // request for it goes back to the DAO; null metadata counts as not applying.
      if (aRequest.getValueMetaData() != null && aRequest.getValueMetaData().isRowLevelSecurityApplies()) {
        log.debug("Due to Row Level Security, will NOT cache parameter values for : " + aRequest.getValueMetaData().getRef());
      } else {
      // The stored entry is a read-only view; this call still pages the list it just loaded.
      this.parameterValueCache.storeInCache(key, Collections
          .unmodifiableList(allAllowedValues));
      }
    } else {
      log.debug("cache hit, returning cached parameter values for ref ["
          + aRequest.getValueRef() + "], displayValueRef ["
          + aRequest.getDisplayValueRef() + "]");
    }

    // Paging and predicates are applied on every call, from the request's own page size, page
    // number and filters.
    result = new ParameterValueResult(aRequest);
    result.setPagedResultsFromAllValues(allAllowedValues);

    return result;
  }

  /**
   * Equality and hash use all six fields, with null equal only to null. Classes are compared
   * exactly, so a subclass instance never equals a CacheKey. Each request builds its own extra
   * params set, so those are compared by their text.
   */
  public static class CacheKey {
    /**
     * Compared with equals, so it must be a type whose equality fits use as a key.
     */
    protected CrnSettings crnSettings;
    protected String valueRef;
    protected String displayValueRef;
    protected String packagePath;
    protected IPropertySet extraParamsPropertySet;
    protected String rawFilterBy;

    public CacheKey(CrnSettings aCrnSettings, String aValueRef,
        String aDisplayRef, String aPackagePath,
        IPropertySet anExtraParamsPropertySet, String aRawFilterBy) {
      this.crnSettings = aCrnSettings;
      this.valueRef = aValueRef;
      this.displayValueRef = aDisplayRef;
      this.packagePath = aPackagePath;
      this.extraParamsPropertySet = anExtraParamsPropertySet;
      this.rawFilterBy = aRawFilterBy;
    }

    /**
     * Leaves raw filter and extra params null, so it equals a full key only when that key's raw
     * filter and extra params are null too.
     */
    public CacheKey(CrnSettings aCrnSettings,
        QueryItemMetaData aQueryItemMetaData, String aPackagePath) {
      this.crnSettings = aCrnSettings;
      this.valueRef = aQueryItemMetaData.getRef();
      this.displayValueRef = aQueryItemMetaData.getDisplayValueRef();
      this.packagePath = aPackagePath;
    }

    public boolean equals(Object anObject) {
      if (this == anObject) {
        return true;
      }
      if ((anObject == null) || (getClass() != anObject.getClass())) {
        return false;
      }

      CacheKey cacheKey = (CacheKey) anObject;

      if (this.crnSettings != null ? !this.crnSettings
          .equals(cacheKey.crnSettings) : cacheKey.crnSettings != null) {
        return false;
      }
      if (this.displayValueRef != null ? !this.displayValueRef
          .equals(cacheKey.displayValueRef)
          : cacheKey.displayValueRef != null) {
        return false;
      }
      if (this.packagePath != null ? !this.packagePath
          .equals(cacheKey.packagePath) : cacheKey.packagePath != null) {
        return false;
      }
      if (this.rawFilterBy != null ? !this.rawFilterBy
          .equals(cacheKey.rawFilterBy) : cacheKey.rawFilterBy != null) {
        return false;
      }
      // String.valueOf turns a null set into the text "null", so a null set and another null set
      // compare equal here.
      if (!String.valueOf(this.extraParamsPropertySet).equals(
          String.valueOf(cacheKey.extraParamsPropertySet))) {
        return false;
      }
      if (this.valueRef != null ? !this.valueRef.equals(cacheKey.valueRef)
          : cacheKey.valueRef != null) {
        return false;
      }

      return true;
    }

    public int hashCode() {
      int result;
      // Uses the same six fields as equals, extra params again by text, so equal keys always hash
      // alike.
      result = (this.crnSettings != null ? this.crnSettings.hashCode() : 0);
      result = 31 * result + (this.valueRef != null ? this.valueRef.hashCode()
          : 0);
      result = 31
          * result
          + (this.displayValueRef != null ? this.displayValueRef.hashCode() : 0);
      result = 31 * result
          + (this.packagePath != null ? this.packagePath.hashCode() : 0);
      result = 31 * result
          + (this.rawFilterBy != null ? this.rawFilterBy.hashCode() : 0);
      result = 31 * result
          + String.valueOf(this.extraParamsPropertySet).hashCode();
      return result;
    }

    public String getValueRef() {
      return this.valueRef;
    }

    public String getDisplayValueRef() {
      return this.displayValueRef;
    }

    public String getPackagePath() {
      return this.packagePath;
    }

    public CrnSettings getCrnSettings() {
      return this.crnSettings;
    }

    public IPropertySet getExtraParamsPropertySet() {
      return this.extraParamsPropertySet;
    }

    public String getRawFilterBy() {
      return this.rawFilterBy;
    }

    /**
     * Changing the raw filter of a key already stored changes its hash and equality, so that entry
     * may no longer be found.
     */
    public void setRawFilterBy(String aRawFilterBy) {
      this.rawFilterBy = aRawFilterBy;
    }

    /**
     * Raw filter and extra params are left out, so two unequal keys can print the same.
     */
    public String toString() {
      return "crnSettings = [" + this.crnSettings + "], valueRef = ["
          + this.valueRef + "], displayValueRef = [" + this.displayValueRef
          + "], package = [" + this.packagePath + "]";
    }
  }

  /**
   * Serves a fixed set of query items from any package. The value ref must be supported, and the
   * display ref must be null or also supported; otherwise it returns null so the next provider is
   * tried. Example: with {"A","B"}, value A and no display ref is handled, value A with display C
   * is not.
   */
  public static abstract class AbstractNonPackageSpecificAuxiliaryProvider
      implements AuxiliaryProvider {
    private Set supportedQueryItems;

    protected AbstractNonPackageSpecificAuxiliaryProvider(
        String[] aSupportedQueryItems) {
      this.supportedQueryItems = new HashSet(Arrays.asList(aSupportedQueryItems));
    }

    public ParameterValueResult getAllowedParameterValues(
        ParameterValueRequest aRequest) {
      if ((this.supportedQueryItems.contains(aRequest.getValueRef()))
          && ((aRequest.getDisplayValueRef() == null) || (this.supportedQueryItems
              .contains(aRequest.getDisplayValueRef())))) {
        return getAllowedParameterValuesForSupportedItems(aRequest);
      }
      return null;
    }

    /**
     * The id is the class name, so two instances of one class log the same id.
     */
    public String getId() {
      return getClass().getName();
    }

    /**
     * Called only after the value ref and display ref checks pass.
     */
    protected abstract ParameterValueResult getAllowedParameterValuesForSupportedItems(
        ParameterValueRequest paramParameterValueRequest);
  }

  /**
   * Like the non-package form, but the request's package path must also be one of the supported
   * packages.
   */
  public static abstract class AbstractAuxiliaryProvider implements
      AuxiliaryProvider {
    private Set supportedPackages;
    private Set supportedQueryItems;

    protected AbstractAuxiliaryProvider(String[] aSupportedPackages,
        String[] aSupportedQueryItems) {
      this.supportedPackages = new HashSet(Arrays.asList(aSupportedPackages));
      this.supportedQueryItems = new HashSet(Arrays
          .asList(aSupportedQueryItems));
    }

    /**
     * Wraps the single package in a one-element array and delegates.
     */
    protected AbstractAuxiliaryProvider(String aSupportedPackage,
        String[] aSupportedQueryItems) {
      this(new String[] { aSupportedPackage }, aSupportedQueryItems);
    }

    public ParameterValueResult getAllowedParameterValues(
        ParameterValueRequest aRequest) {
      if ((this.supportedPackages.contains(aRequest.getPackagePath()))
          && (this.supportedQueryItems.contains(aRequest.getValueRef()))
          && ((aRequest.getDisplayValueRef() == null) || (this.supportedQueryItems
              .contains(aRequest.getDisplayValueRef())))) {
        // All three checks must pass; a null package path matches only if null was listed.
        return getAllowedParameterValuesForSupportedItems(aRequest);
      }

      return null;
    }

    public String getId() {
      return getClass().getName();
    }

    protected abstract ParameterValueResult getAllowedParameterValuesForSupportedItems(
        ParameterValueRequest paramParameterValueRequest);
  }

  /**
   * Contract: return null to pass the request on to the next provider, or a result to end the
   * search.
   */
  public static  interface AuxiliaryProvider {
    ParameterValueResult getAllowedParameterValues(ParameterValueRequest request);

    String getId();
  }
}
