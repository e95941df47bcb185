package com.zennoza.rcl.core;

import com.zennoza.ftl.util.Util;
import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ReportExecutionStyleEnum;
import com.zennoza.rcl.crn.reportspec.ContainerSortOverrides;
import com.zennoza.rcl.crn.reportspec.ReportSortOverrides;
import com.zennoza.rcl.crn.reportspec.SortOverride;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * A generic collection of parameters that should be passed during the execution of a report.
 * These parameters are used by report applications as the input mechanism when executing
 * reports.
 */
@XmlRootElement
public class ReportExecutionInputs implements ISupportsDomRepresentation, Serializable {
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(ReportExecutionInputs.class);

    private ReportParameterSet parameterSet = new ReportParameterSet();
    private OutputPreferenceSet outputPreferences = new OutputPreferenceSet();
    private DeliveryPreferenceSet deliveryPreferences = new DeliveryPreferenceSet();
    private ReportSortOverrides reportSortOverrides = new ReportSortOverrides();
    private RuntimeContentAdjustments contentAdjustments = new RuntimeContentAdjustments();
    /**
     * Starts as a background launch; clear restores this same value.
     */
    private LaunchPreference launchPreference = new LaunchPreference(LaunchTypeEnum.BACKGROUND);
    /**
     * Taken from the system default locale when the object is built, and again by clear.
     */
    private RclLocale outputlocale = RclLocaleCache.getSystemDefaultLocale();
    private AbstractCustomerDefinedReiBucket customerDefinedReiBucket = null;
    private DataSourceSet dataSourceQualifiers = new DataSourceSet();
    private Boolean isBurst = false;
    private String reportExecutionRequestFolderPath = null;
    private Long outputExpirationDays = null;
    private RuntimeFilters runtimeFilters = new RuntimeFilters();
    /**
     * Raw XML waiting to be parsed. It is non-null only between setReiAsXml and the next
     * ensureReconstituted or clear.
     */
    private String unparsedXml = null;
    private String packageOverride = null;
    private Integer maxExecutionTime;

    /** Indicates that report should be viewed upon completion of execution */
    private Boolean forceReportView = false;

    /**
     * Paging defaults come from RclEnvironment when the object is built; clear reads them again.
     */
    private int rowsPerPage = RclEnvironment.getRerDefaultRowsPerPage();
    private int maxPages = RclEnvironment.getRerDefaultMaxPages();

    @XmlAttribute
    public Boolean isBurst() {
        // Every accessor of this kind first runs any pending parse, so it returns parsed state
        // rather than a stale initial value.
        ensureReconstituted();
        return isBurst;
    }

    public void setBurst(Boolean aBurst) {
        // Reconstituting before the assignment matters: if raw XML were still pending, a later
        // parse could overwrite the value just set.
        ensureReconstituted();
        isBurst = aBurst;
    }

    @XmlAttribute
    public Boolean isForceReportView() {
        return forceReportView;
    }

    public void setForceReportView(Boolean aForceReportView) {
        forceReportView = aForceReportView;
    }

    /**
     * Returns the set of report parameters
     */
    @XmlElement
    public ReportParameterSet getParameterSet() {
        ensureReconstituted();
        // Returns the live set, not a copy, so changes made through it alter this object and its
        // next XML.
        return parameterSet;
    }

    /**
     * Sets the report parameter set
     */
    public void setParameterSet(ReportParameterSet aParameterSet) {
        ensureReconstituted();
        parameterSet = aParameterSet;
    }

    @XmlElement
    public DataSourceSet getDataSourceQualifiers() {
        ensureReconstituted();
        return dataSourceQualifiers;
    }

    public void setDataSourceQualifiers(DataSourceSet aDataSourceQualifiers) {
        ensureReconstituted();
        dataSourceQualifiers = aDataSourceQualifiers;
    }

    @XmlElement
    public OutputPreferenceSet getOutputPreferences() {
        ensureReconstituted();
        return outputPreferences;
    }

    public void setOutputPreferences(OutputPreferenceSet aOutputPreferences) {
        ensureReconstituted();
        outputPreferences = aOutputPreferences;
    }

    @XmlElement
    public DeliveryPreferenceSet getDeliveryPreferences() {
        ensureReconstituted();
        return deliveryPreferences;
    }

    public void setDeliveryPreferences(DeliveryPreferenceSet aDeliveryPreferences) {
        ensureReconstituted();
        deliveryPreferences = aDeliveryPreferences;
    }

    @XmlAttribute
    public String getReportExecutionRequestFolderPath() {
        ensureReconstituted();
        return reportExecutionRequestFolderPath;
    }

    public void setReportExecutionRequestFolderPath(String aReportExecutionRequestFolderPath) {
        ensureReconstituted();
        reportExecutionRequestFolderPath = aReportExecutionRequestFolderPath;
    }

    @XmlAttribute
    public Long getOutputExpirationDays() {
        ensureReconstituted();
        return outputExpirationDays;
    }

    public void setOutputExpirationDays(Long aOutputExpirationDays) {
        ensureReconstituted();
        outputExpirationDays = aOutputExpirationDays;
    }

    /**
     * Returns the set of runtime filters
     */
    @XmlElement
    public RuntimeFilters getRuntimeFilters() {
        ensureReconstituted();
        return runtimeFilters;
    }

    public void setRuntimeFilters(RuntimeFilters aRuntimeFilters) {
        ensureReconstituted();
        runtimeFilters = aRuntimeFilters;
    }

    /**
     * Returns the set of runtime sort overrides
     */
    @XmlElement
    public ReportSortOverrides getSortOverrides() {
        ensureReconstituted();
        return reportSortOverrides;
    }

    public void setSortOverrides(ReportSortOverrides aReportSortOverrides) {
        ensureReconstituted();
        reportSortOverrides = aReportSortOverrides;
    }

    /**
     * Returns the set of runtime content adjustments
     */
    @XmlElement
    public RuntimeContentAdjustments getContentAdjustments() {
        ensureReconstituted();
        return contentAdjustments;
    }

    public void setContentAdjustments(RuntimeContentAdjustments aContentAdjustments) {
        ensureReconstituted();
        contentAdjustments = aContentAdjustments;
    }

    /*
     * Called to fix any invalid REI state, such as multiple output formats selected when
     * paged output is being used, etc.
     */
    public void fixInconsistentSelections() {
        // Runs any pending parse first, so the check sees the preferences as they were loaded from
        // XML.
        ensureReconstituted();
        // Example: with PAGED_HTML and one other format enabled the size is 2, so the set is
        // cleared and only PAGED_HTML is enabled again. With PAGED_HTML alone, nothing changes.
        if (isPaged() && outputPreferences.getEnabledOutputPreferences().size() > 1) {
            log.warn("fixing REI with inconsistent state, for PAGED_OUTPUT, only a single output format is valid");
            outputPreferences.clear();
            outputPreferences.getOutputPreference(OutputFormatEnum.PAGED_HTML).setIsEnabled(true);
        }
    }

    /**
     * Collects the column-level content adjustments (filters, formulas) and the first matching sort
     * override for the given container name/reference item name combination.
     *
     * @param aContainerXPath container name
     * @param aRefItemName reference item name
     * @return A list of the matching adjustments, or empty if nothing has been overridden
     * on the specified container name/reference item name combination.
     */
    public List getColumnContentAdjustments(String aContainerXPath, String aRefItemName) {
        ensureReconstituted();

        List columnContentAdjustments = new ArrayList();

        // If either key is null or empty, both searches are skipped and the result is an empty
        // list.
        if (StringUtils.isNotEmpty(aContainerXPath) && StringUtils.isNotEmpty(aRefItemName)) {
            // Collects every directive whose target matches both the container XPath and the ref
            // item name exactly.
            for (IContentManipulationDirective eachContentAdjustment : contentAdjustments.getAdjustments()) {
                if (eachContentAdjustment.getTarget().getContainerXpath().equals(aContainerXPath)
                        && eachContentAdjustment.getTarget().getRefItemName().equals(aRefItemName)) {
                    columnContentAdjustments.add(eachContentAdjustment);
                }
            }

            // Sort overrides are grouped by container XPath. Because of the break below, only the
            // first override with the matching ref item name is added.
            ContainerSortOverrides containerSortOverrides = (ContainerSortOverrides) reportSortOverrides.getSortOverridesByContainerName().get(aContainerXPath);
            if (containerSortOverrides != null) {
                for (Object eachItem : containerSortOverrides.getSortOverrides()) {
                    SortOverride eachSortOverride = (SortOverride) eachItem;
                    if (eachSortOverride.getRefItemName().equals(aRefItemName)) {
                        columnContentAdjustments.add(eachSortOverride);
                        break;
                    }
                }
            }
        }

        // The raw list mixes IContentManipulationDirective and SortOverride objects, with the
        // directives first.
        return columnContentAdjustments;
    }

    /**
     * Used to remove column-level filters, formulas and sort order overrides from the runtime inputs.
     *
     * @param aContainerXPath container name
     * @param aRefItemName reference item name
     */
    public void removeColumnContentAdjustments(String aContainerXPath, String aRefItemName) {
        ensureReconstituted();
        // Reuses the lookup, so the same rules apply: empty keys remove nothing, and at most one
        // sort override is removed per call.
        List columnContentAdjustments = getColumnContentAdjustments(aContainerXPath, aRefItemName);

        for (Object eachContentAdjustment : columnContentAdjustments) {
            if (eachContentAdjustment instanceof IContentManipulationDirective) {
                // Removal targets the live adjustment list, while the loop walks the separate
                // result list, so no iterator over the live list is disturbed.
                contentAdjustments.getAdjustments().remove(eachContentAdjustment);
            } else if (eachContentAdjustment instanceof SortOverride) {
                // Fetches the container entry again by XPath to remove the override from that
                // container's own list.
                ContainerSortOverrides containerSortOverrides = (ContainerSortOverrides) reportSortOverrides.getSortOverridesByContainerName().get(aContainerXPath);
                if (containerSortOverrides != null) {
                    containerSortOverrides.getSortOverrides().remove(eachContentAdjustment);
                }
            } else {
                // Any object of neither handled type aborts with a RuntimeException; removals made
                // earlier in the loop stay in effect.
                throw new RuntimeException("Trying to remove an unknown content adjustment type.");
            }
        }
    }

    /**
     * Launch preference is bound to XML through LaunchPreferenceAdapter rather than as a plain
     * element.
     */
    @XmlJavaTypeAdapter(LaunchPreferenceAdapter.class)
    public LaunchPreference getLaunchPreference() {
        ensureReconstituted();
        return launchPreference;
    }

    public void setLaunchPreference(LaunchPreference aLaunchPreference) {
        ensureReconstituted();
        launchPreference = aLaunchPreference;
    }

    @XmlElement
    public RclLocale getOutputLocale() {
        ensureReconstituted();
        return outputlocale;
    }

    @XmlElement
    public AbstractCustomerDefinedReiBucket getCustomerDefinedReiBucket() {
        ensureReconstituted();
        return customerDefinedReiBucket;
    }

    public void setCustomerDefinedReiBucket(AbstractCustomerDefinedReiBucket aCustomerDefinedReiBucket) {
        ensureReconstituted();
        customerDefinedReiBucket = aCustomerDefinedReiBucket;
    }

    /**
     * Sets the locale used for output; defaults to the system default locale.
     */
    public void setOutputLocale(RclLocale aOutputlocale) {
        ensureReconstituted();
        outputlocale = aOutputlocale;
    }

    @XmlAttribute
    public Integer getMaxExecutionTime() {
        ensureReconstituted();
        return maxExecutionTime;
    }

    public void setMaxExecutionTime(Integer aMaxExecutionTime) {
        ensureReconstituted();
        maxExecutionTime = aMaxExecutionTime;
    }

    /**
     * Allows the package to be dynamically selected at runtime
     */
    @XmlAttribute
    public String getPackageOverride() {
        ensureReconstituted();
        return packageOverride;
    }

    public void setPackageOverride(String aPackageName) {
        ensureReconstituted();
        packageOverride = aPackageName;
    }

    public void ensureReconstituted() {
        // Every call drops the cached XML, whether or not anything changes. This includes getters
        // whose returned live sub-objects the caller may then edit, so getReiAsXml rebuilds the
        // string afterwards.
        cachedXml = null;
        if (unparsedXml != null) {
            String xml = unparsedXml;
            // The field is cleared before parsing because the parser fills this object through its
            // setters, which call back into this method. If the field were still set, that
            // callback would start the same parse again and never end.
            unparsedXml = null;
            new ReportExecutionInputsXmlParser().parse(xml, this);
        }
    }

    /**
     * Transient, so it is left out of Java serialization and a deserialized copy rebuilds it on
     * demand.
     */
    private transient String cachedXml = null;

    @XmlTransient
    public String getReiAsXml() {
        // Pending raw XML is returned as is, so XML that is set and then read back is never
        // parsed.
        if (unparsedXml != null) {
            return unparsedXml;
        }

        if (cachedXml != null) {
            return cachedXml;
        }

        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        Document domDocument = DocumentHelper.createDocument();
        toDomElement(domDocument);
        cachedXml = domDocument.asXML();
        stopWatch.stop();

        // The conversion time is logged only when it exceeds 100 ms and debug is on; the identity
        // hash tells instances apart in the log.
        if (stopWatch.getTime() > 100 && log.isDebugEnabled()) {
            log.debug("took [" + stopWatch.toString()
                    + "] to convert rei -> xml for instance [" + System.identityHashCode(this) + "]");
        }

        return cachedXml;
    }

    public void setReiAsXml(String aUnparsedXml) {
        // Nothing is parsed here. The fields keep their current values until the next accessor
        // call, when the parser sets them from this text.
        unparsedXml = aUnparsedXml;
    }

    /**
     * Removes all configuration from this rei.  Ensures any contents are removed.
     */
    public void clear() {
        // Pending XML is dropped first, so a later accessor cannot parse it over the cleared
        // state.
        unparsedXml = null;
        cachedXml = null;
        packageOverride = null;

        // Sets are emptied in place rather than replaced, so references obtained earlier from the
        // getters see the cleared contents.
        parameterSet.clear();
        outputPreferences.clear();
        deliveryPreferences.clear();
        runtimeFilters.clear();
        reportSortOverrides.clear();
        contentAdjustments.clear();
        dataSourceQualifiers.clear();

        outputExpirationDays = null;
        reportExecutionRequestFolderPath = null;
        // Scalars return to the same values the field initialisers give; forceReportView is left
        // as it is.
        launchPreference = new LaunchPreference(LaunchTypeEnum.BACKGROUND);
        customerDefinedReiBucket = null;
        outputlocale = RclLocaleCache.getSystemDefaultLocale();
        maxExecutionTime = null;

        isBurst = false;
        rowsPerPage = RclEnvironment.getRerDefaultRowsPerPage();
        maxPages = RclEnvironment.getRerDefaultMaxPages();
    }

    /**
     * Used so as when a REI is usually constructed by the UI, it is speaking generically
     * about parameter names such as "param1", "param2".  If the target of this execution
     * processing has a default custom prompt, this method will redirect the prompt fields
     * to the original parameters that were being thrown away by the system.
     *
     * @param aTarget Possibly null, will return silently.
     * @return True if the parameter values passed in in the REI were pushed down to
     *         the original parameters that are embedded in the prompt controls.
     */
    public boolean translateIfNeccessary(AbstractExecutableContentNode aTarget) {
        // A null target is not an error; the method simply reports that nothing was translated.
        if (aTarget == null) {
            return false;
        }

        // Only a report with a custom prompt is translated. The result comes from its prompt
        // association, which receives the live parameter set.
        if (aTarget.getTargetReport().hasCustomPrompt()) {
            return aTarget.getTargetReport().getCustomPromptAssociation().tranlsateParameterNamesForReport(getParameterSet());
        }

        return false;
    }

    /**
     * Indicates if this REI is meant to dictate that a report be executed and paged.
     */
    public boolean isPaged() {
        ensureReconstituted();
        // Looks up PAGED_HTML with the false flag and handles a null result, so a format with no
        // entry counts as not paged.
        OutputPreference pref = outputPreferences.getOutputPreference(OutputFormatEnum.PAGED_HTML, false);
        return pref != null && pref.isEnabled();
    }

    /**
     * Is exactly one output format enabled?
     */
    public boolean isSingleOutputFormatEnabled() {
        ensureReconstituted();
        // Example: one enabled format gives size 1 and true; zero or two enabled formats give
        // false.
        return getOutputPreferences().getEnabledOutputPreferences().size() == 1;
    }

    /**
     * Returns the execution style depending on the state of 'isPaged'.
     */
    @XmlTransient
    public ReportExecutionStyleEnum getExecutionStyle() {
        // Derived from isPaged and marked transient, so it is computed each time rather than bound
        // as its own property.
        return isPaged() ? ReportExecutionStyleEnum.PAGED_OUTPUT : ReportExecutionStyleEnum.FULL_OUTPUT;
    }

    @XmlElement
    public int getRowsPerPage() {
        ensureReconstituted();
        return rowsPerPage;
    }

    public void setRowsPerPage(int aRowsPerPage) {
        ensureReconstituted();
        rowsPerPage = aRowsPerPage;
    }

    @XmlElement
    public int getMaxPages() {
        ensureReconstituted();
        return maxPages;
    }

    public void setMaxPages(int aMaxPages) {
        ensureReconstituted();
        maxPages = aMaxPages;
    }

    public Element toDomElement(Branch aParent) {
        ensureReconstituted();

        // Appends the root element to the given parent with a fixed version attribute; each
        // sub-object then adds its own children under it in the order below.
        Element rei = aParent.addElement("reportExecutionInputs").addAttribute("version", "2618");

        parameterSet.toDomElement(rei);
        outputPreferences.toDomElement(rei);
        deliveryPreferences.toDomElement(rei);
        runtimeFilters.toDomElement(rei);
        dataSourceQualifiers.toDomElement(rei);

        // Null days and a null path become empty attributes, so these two elements are always
        // present. The package override, maxExecutionTime and customer bucket below are instead
        // left out when null.
        String numberOfDays = outputExpirationDays != null ? outputExpirationDays.toString() : "";
        rei.addElement("outputExpirationDays").addAttribute("days", numberOfDays);

        String rerFolderPath = reportExecutionRequestFolderPath != null ? reportExecutionRequestFolderPath : "";
        rei.addElement("reportExecutionRequestFolderPath").addAttribute("path", rerFolderPath);

        if (packageOverride != null) {
            rei.addElement("packageOverride").addAttribute("name", packageOverride);
        }

        reportSortOverrides.toDomElement(rei);
        contentAdjustments.toDomElement(rei);

        launchPreference.toDomElement(rei);

        outputlocale.toDomElement(rei);

        if (maxExecutionTime != null) {
            rei.addElement("maxExecutionTime").addAttribute("time", maxExecutionTime.toString());
        }

        if (customerDefinedReiBucket != null) {
            customerDefinedReiBucket.toDomElement(rei);
        }

        Element burst = rei.addElement("isBurst");
        // isBurst is read through its getter and unboxed; rows per page and max pages are written
        // as plain integer strings.
        burst.addAttribute("value", Boolean.toString(isBurst().booleanValue()));
        rei.addElement("rowsPerPage").addAttribute("value", Integer.toString(rowsPerPage));
        rei.addElement("maxPages").addAttribute("value", Integer.toString(maxPages));
        return rei;
    }

    /**
     * Given a different REI, makes sure critical information is copied including
     * data source qualifiers as well as other properties that may not be set on this
     * REI but are set on the default/existing REI for the report.
     *
     * @param aDefaults The place to get stuff from, can be null (will silently ignore.)
     */
    public void mergeWithDefaults(ReportExecutionInputs aDefaults) {
        // A null defaults object leaves this one untouched, not even reconstituted.
        if (aDefaults == null) {
            return;
        }

        // Only this object is reconstituted here; aDefaults is reconstituted by its own getters
        // below.
        ensureReconstituted();

        // Each sub-object block fills only a part this object leaves empty, using a serialization
        // deep copy so later edits never reach the defaults object.
        if (!outputPreferences.hasEnabledOutputPreferences()) {
            outputPreferences = (OutputPreferenceSet) Util.deepCopyBySerialization(aDefaults.getOutputPreferences());
        }

        // Example: if this object has p1 and the defaults have p1 and p2, only a copy of p2 is
        // added and this object's p1 value is kept.
        Iterator itor = aDefaults.getParameterSet().getParameters().iterator();
        while (itor.hasNext()) {
            IReportParameter eachParam = (IReportParameter) itor.next();
            if (!parameterSet.hasParameter(eachParam.getName())) {
                log.debug("picking up parameter [" + eachParam.getName() + "] from default REI");
                parameterSet.addParameter((IReportParameter) Util.deepCopyBySerialization(eachParam));
            }
        }

        // String and Long values are shared by reference rather than deep-copied, which is
        // harmless because those types cannot be changed.
        if (packageOverride == null) {
            packageOverride = aDefaults.getPackageOverride();
        }

        if (deliveryPreferences.getDeliveryPreferences().size() == 0) {
            // Reads the default's field directly. This depends on the unconditional
            // getParameterSet call above having already reconstituted aDefaults; moved above it,
            // this line could copy pre-parse values.
            deliveryPreferences = (DeliveryPreferenceSet) Util.deepCopyBySerialization(aDefaults.deliveryPreferences);
        }

        if (outputExpirationDays == null) {
            outputExpirationDays = aDefaults.outputExpirationDays;
        }

        if (reportExecutionRequestFolderPath == null) {
            reportExecutionRequestFolderPath = aDefaults.getReportExecutionRequestFolderPath();
        }

        // Qualifiers are taken only when this object has none, so even one local qualifier blocks
        // the whole default set.
        if (dataSourceQualifiers.getQualifiers().size() == 0) {
            dataSourceQualifiers = (DataSourceSet) Util.deepCopyBySerialization(aDefaults.getDataSourceQualifiers());
        }
    }

    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (anObject == null || getClass() != anObject.getClass()) return false;

        final ReportExecutionInputs that = (ReportExecutionInputs) anObject;

        // Both sides are reconstituted first, so an instance still holding raw XML compares by its
        // parsed fields.
        ensureReconstituted();
        that.ensureReconstituted();

        if (deliveryPreferences != null ? !deliveryPreferences.equals(that.deliveryPreferences) : that.deliveryPreferences != null)
            return false;
        if (reportExecutionRequestFolderPath != null ? !reportExecutionRequestFolderPath.equals(that.reportExecutionRequestFolderPath) : that.reportExecutionRequestFolderPath != null)
            return false;
        if (outputExpirationDays != null ? !outputExpirationDays.equals(that.outputExpirationDays) : that.outputExpirationDays != null)
            return false;
        if (outputPreferences != null ? !outputPreferences.equals(that.outputPreferences) : that.outputPreferences != null)
            return false;
        if (parameterSet != null ? !parameterSet.equals(that.parameterSet) : that.parameterSet != null) return false;
        if (dataSourceQualifiers != null ? !dataSourceQualifiers.equals(that.dataSourceQualifiers) : that.dataSourceQualifiers != null)
            return false;
        if (runtimeFilters != null ? !runtimeFilters.equals(that.runtimeFilters) : that.runtimeFilters != null)
            return false;
        if (reportSortOverrides != null ? !reportSortOverrides.equals(that.reportSortOverrides) : that.reportSortOverrides != null)
            return false;
        if (contentAdjustments != null ? !contentAdjustments.equals(that.contentAdjustments) : that.contentAdjustments != null)
            return false;
        if (launchPreference != null ? !launchPreference.equals(that.launchPreference) : that.launchPreference != null)
            return false;
        if (outputlocale != null ? !outputlocale.equals(that.outputlocale) : that.outputlocale != null)
            return false;
        if (customerDefinedReiBucket != null ? !customerDefinedReiBucket.equals(that.customerDefinedReiBucket) : that.customerDefinedReiBucket != null)
            return false;
        if (maxExecutionTime != null ? !maxExecutionTime.equals(that.maxExecutionTime) : that.maxExecutionTime != null)
            return false;
        if (packageOverride != null ? !packageOverride.equals(that.packageOverride) : that.packageOverride != null)
            return false;
        // Reads as (!a) == b, which is true exactly when the two flags differ, so this returns
        // false on a mismatch.
        if (!isBurst.booleanValue() == that.isBurst.booleanValue()) return false;
        // Paging limits are plain ints and are compared directly.
        if (rowsPerPage != that.rowsPerPage) return false;
        if (maxPages != that.maxPages) return false;

        return true;
    }

    /**
     * Produces the same hash code for two REI's if they should be executed against common
     * report contents.
     */
    public int getDefaultReUseHashCode() {
        // Leaves out the delivery preferences, expiration days, launch preference, folder path and
        // package override. Example: two instances differing only in delivery target or launch
        // type get the same value.
        ensureReconstituted();
        int result;
        result = (parameterSet != null ? parameterSet.hashCode() : 0);
        result = 29 * result + (outputPreferences != null ? outputPreferences.hashCode() : 0);
        result = 29 * result + (dataSourceQualifiers != null ? dataSourceQualifiers.hashCode() : 0);
        result = 29 * result + (reportSortOverrides != null ? reportSortOverrides.hashCode() : 0);
        result = 29 * result + (runtimeFilters != null ? runtimeFilters.hashCode() : 0);
        result = 29 * result + (contentAdjustments != null ? contentAdjustments.hashCode() : 0);
        result = 29 * result + (outputlocale != null ? outputlocale.hashCode() : 0);
        // The bucket contributes its reUseAlgorithmHashCode rather than its ordinary hashCode.
        result = 29 * result + (customerDefinedReiBucket != null ? customerDefinedReiBucket.reUseAlgorithmHashCode() : 0);
        result = 29 * result + (maxExecutionTime != null ? maxExecutionTime.hashCode() : 0);
        // The flag contributes 1 or 0, and the two paging ints are folded in as they are.
        result = 29 * result + (isBurst.booleanValue() ? 1 : 0);
        result = 29 * result + rowsPerPage;
        result = 29 * result + maxPages;
        return result;
    }

    public int hashCode() {
        // Runs the pending parse first so the hash agrees with equals, which also reconstitutes.
        // Example of one step: a parameter hash of 3 and an output hash of 5 give 29 * 3 + 5 = 92;
        // int overflow simply wraps.
        ensureReconstituted();
        int result;
        result = (parameterSet != null ? parameterSet.hashCode() : 0);
        result = 29 * result + (outputPreferences != null ? outputPreferences.hashCode() : 0);
        result = 29 * result + (dataSourceQualifiers != null ? dataSourceQualifiers.hashCode() : 0);
        result = 29 * result + (deliveryPreferences != null ? deliveryPreferences.hashCode() : 0);
        result = 29 * result + (reportSortOverrides != null ? reportSortOverrides.hashCode() : 0);
        result = 29 * result + (outputExpirationDays != null ? outputExpirationDays.hashCode() : 0);
        result = 29 * result + (runtimeFilters != null ? runtimeFilters.hashCode() : 0);
        result = 29 * result + (contentAdjustments != null ? contentAdjustments.hashCode() : 0);
        result = 29 * result + (launchPreference != null ? launchPreference.hashCode() : 0);
        result = 29 * result + (outputlocale != null ? outputlocale.hashCode() : 0);
        result = 29 * result + (reportExecutionRequestFolderPath != null ? reportExecutionRequestFolderPath.hashCode() : 0);
        // Every field used here is also compared by equals, so equal instances produce equal hash
        // codes.
        result = 29 * result + (customerDefinedReiBucket != null ? customerDefinedReiBucket.hashCode() : 0);
        result = 29 * result + (maxExecutionTime != null ? maxExecutionTime.hashCode() : 0);
        result = 29 * result + (isBurst.booleanValue() ? 1 : 0);
        result = 29 * result + rowsPerPage;
        result = 29 * result + maxPages;
        return result;
    }

    public String toString() {
        // May return raw pending XML as it was set, without parsing it.
        return getReiAsXml();
    }
}
