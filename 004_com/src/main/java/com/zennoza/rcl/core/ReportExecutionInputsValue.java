/*
 * Holds report execution inputs as a JAXB-bindable bean of fifteen object-typed, nullable fields.
 * JAXB reads and writes each field through a getter/setter pair. ReportExecutionInputsAdapter
 * fills this bean from, and reads it back into, ReportExecutionInputs, so its property names must
 * stay in step with that adapter. Two annotations change the default binding: deliveryPreferences
 * is marked as an element, and launchPreference goes through LaunchPreferenceAdapter. equals and
 * hashCode cover the same fifteen fields with null-safe comparisons, so an instance works as a set
 * member or map key as long as it is not mutated while stored.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.reportspec.ReportSortOverrides;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class uses the standard getter/setter binding of JAXB to carry the state of report execution inputs.
 */
@XmlRootElement
public class ReportExecutionInputsValue implements Serializable {
    //========================================== STATIC  ===================================
    private static final long serialVersionUID = 1L;
    private static final Log log = LogFactory.getLog(ReportExecutionInputsValue.class);
    //========================================== DYNAMIC  ===================================
    private ReportParameterSet parameterSet;
    private OutputPreferenceSet outputPreferences;
    private DeliveryPreferenceSet deliveryPreferences;
    /**
     * Exposed as the sortOverrides property through getSortOverrides/setSortOverrides, not under
     * this field name.
     */
    private ReportSortOverrides reportSortOverrides;
    private RuntimeContentAdjustments contentAdjustments;
    private LaunchPreference launchPreference;
    /**
     * The field name has a lower-case l, but the property is outputLocale through
     * getOutputLocale/setOutputLocale.
     */
    private RclLocale outputlocale;
    private AbstractCustomerDefinedReiBucket customerDefinedReiBucket;
    private DataSourceSet dataSourceQualifiers;
    /**
     * This is a Boolean wrapper, so besides true and false there is a third state, null, meaning
     * not set. equals and hashCode treat null as its own distinct value.
     */
    private Boolean isBurst;
    private String reportExecutionRequestFolderPath;
    /**
     * Null means no expiration was supplied, so callers that unbox this to long must check for
     * null first.
     */
    private Long outputExpirationDays;
    private RuntimeFilters runtimeFilters;
    private String packageOverride;
    /**
     * Null means no limit was supplied, so callers that unbox this to int must check for null
     * first.
     */
    private Integer maxExecutionTime;

    //========================================== PUBLIC METHODS  ===================================

    public Boolean isBurst() {
        return isBurst;
    }

    /**
     * Accepts null, which puts the flag back into the unset state.
     */
    public void setBurst(Boolean aBurst) {
        isBurst = aBurst;
    }

    public ReportParameterSet getParameterSet() {
        return parameterSet;
    }

    public void setParameterSet(ReportParameterSet aParameterSet) {
        parameterSet = aParameterSet;
    }

    public DataSourceSet getDataSourceQualifiers() {
        return dataSourceQualifiers;
    }

    public void setDataSourceQualifiers(DataSourceSet aDataSourceQualifiers) {
        dataSourceQualifiers = aDataSourceQualifiers;
    }

    public OutputPreferenceSet getOutputPreferences() {
        return outputPreferences;
    }

    public void setOutputPreferences(OutputPreferenceSet aOutputPreferences) {
        outputPreferences = aOutputPreferences;
    }

    /**
     * Explicitly marks the deliveryPreferences property as an XML element under the getter/setter
     * binding.
     */
    @XmlElement
    public DeliveryPreferenceSet getDeliveryPreferences() {
        return deliveryPreferences;
    }

    public void setDeliveryPreferences(DeliveryPreferenceSet aDeliveryPreferences) {
        deliveryPreferences = aDeliveryPreferences;
    }

    public String getReportExecutionRequestFolderPath() {
        return reportExecutionRequestFolderPath;
    }

    public void setReportExecutionRequestFolderPath(String aReportExecutionRequestFolderPath) {
        reportExecutionRequestFolderPath = aReportExecutionRequestFolderPath;
    }

    public Long getOutputExpirationDays() {
        return outputExpirationDays;
    }

    public void setOutputExpirationDays(Long aOutputExpirationDays) {
        outputExpirationDays = aOutputExpirationDays;
    }

    public RuntimeFilters getRuntimeFilters() {
        return runtimeFilters;
    }

    public void setRuntimeFilters(RuntimeFilters aRuntimeFilters) {
        runtimeFilters = aRuntimeFilters;
    }

    public ReportSortOverrides getSortOverrides() {
        return reportSortOverrides;
    }

    public void setSortOverrides(ReportSortOverrides aReportSortOverrides) {
        reportSortOverrides = aReportSortOverrides;
    }

    public RuntimeContentAdjustments getContentAdjustments() {
        return contentAdjustments;
    }

    public void setContentAdjustments(RuntimeContentAdjustments aContentAdjustments) {
        contentAdjustments = aContentAdjustments;
    }

    /**
     * Routes launchPreference through LaunchPreferenceAdapter instead of mapping LaunchPreference
     * directly. The adapter converts in both directions, during marshal and during unmarshal.
     */
    @XmlJavaTypeAdapter(LaunchPreferenceAdapter.class)
    public LaunchPreference getLaunchPreference() {
        return launchPreference;
    }

    public void setLaunchPreference(LaunchPreference aLaunchPreference) {
        launchPreference = aLaunchPreference;
    }

    public RclLocale getOutputLocale() {
        return outputlocale;
    }

    public AbstractCustomerDefinedReiBucket getCustomerDefinedReiBucket() {
        return customerDefinedReiBucket;
    }

    public void setCustomerDefinedReiBucket(AbstractCustomerDefinedReiBucket aCustomerDefinedReiBucket) {
        customerDefinedReiBucket = aCustomerDefinedReiBucket;
    }

    public void setOutputLocale(RclLocale aOutputlocale) {
        outputlocale = aOutputlocale;
    }

    public Integer getMaxExecutionTime() {
        return maxExecutionTime;
    }

    public void setMaxExecutionTime(Integer aMaxExecutionTime) {
        maxExecutionTime = aMaxExecutionTime;
    }

    public String getPackageOverride() {
        return packageOverride;
    }

    public void setPackageOverride(String aPackageName) {
        packageOverride = aPackageName;
    }

    /**
     * Compares all fifteen fields one by one, null-safely: two nulls count as equal, a null and a
     * non-null do not, and non-null fields use their own equals. The instanceof test returns false
     * for null, and it also lets a subclass instance compare equal.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ReportExecutionInputsValue)) return false;

        ReportExecutionInputsValue that = (ReportExecutionInputsValue) o;

        // The first mismatch returns false at once. The checks run in a different order from
        // hashCode but cover the same fields.
        if (contentAdjustments != null ? !contentAdjustments.equals(that.contentAdjustments) : that.contentAdjustments != null) return false;
        if (customerDefinedReiBucket != null ? !customerDefinedReiBucket.equals(that.customerDefinedReiBucket) : that.customerDefinedReiBucket != null) return false;
        if (dataSourceQualifiers != null ? !dataSourceQualifiers.equals(that.dataSourceQualifiers) : that.dataSourceQualifiers != null) return false;
        if (deliveryPreferences != null ? !deliveryPreferences.equals(that.deliveryPreferences) : that.deliveryPreferences != null) return false;
        if (isBurst != null ? !isBurst.equals(that.isBurst) : that.isBurst != null) return false;
        if (launchPreference != null ? !launchPreference.equals(that.launchPreference) : that.launchPreference != null) return false;
        if (maxExecutionTime != null ? !maxExecutionTime.equals(that.maxExecutionTime) : that.maxExecutionTime != null)
            return false;
        if (outputExpirationDays != null ? !outputExpirationDays.equals(that.outputExpirationDays) : that.outputExpirationDays != null)
            return false;
        if (outputPreferences != null ? !outputPreferences.equals(that.outputPreferences) : that.outputPreferences != null)
            return false;
        if (outputlocale != null ? !outputlocale.equals(that.outputlocale) : that.outputlocale != null) return false;
        if (packageOverride != null ? !packageOverride.equals(that.packageOverride) : that.packageOverride != null)
            return false;
        if (parameterSet != null ? !parameterSet.equals(that.parameterSet) : that.parameterSet != null) return false;
        if (reportExecutionRequestFolderPath != null ? !reportExecutionRequestFolderPath.equals(that.reportExecutionRequestFolderPath) : that.reportExecutionRequestFolderPath != null)
            return false;
        if (reportSortOverrides != null ? !reportSortOverrides.equals(that.reportSortOverrides) : that.reportSortOverrides != null)
            return false;
        if (runtimeFilters != null ? !runtimeFilters.equals(that.runtimeFilters) : that.runtimeFilters != null)
            return false;

        return true;
    }

    /**
     * Folds the same fields that equals uses with the usual multiplier of 31, so equal objects get
     * equal hashes, and a null field contributes 0. Example: with every field null the result is
     * 0. With only maxExecutionTime set to 5, every earlier step stays 0 and the last step gives
     * 31*0+5 = 5. Large products overflow and wrap in int arithmetic, which does not matter for
     * hashing.
     */
    public int hashCode() {
        int result;
        // parameterSet is folded in first, so its hash ends up multiplied by 31 fourteen times.
        result = (parameterSet != null ? parameterSet.hashCode() : 0);
        result = 31 * result + (outputPreferences != null ? outputPreferences.hashCode() : 0);
        result = 31 * result + (deliveryPreferences != null ? deliveryPreferences.hashCode() : 0);
        result = 31 * result + (reportSortOverrides != null ? reportSortOverrides.hashCode() : 0);
        result = 31 * result + (contentAdjustments != null ? contentAdjustments.hashCode() : 0);
        result = 31 * result + (launchPreference != null ? launchPreference.hashCode() : 0);
        result = 31 * result + (outputlocale != null ? outputlocale.hashCode() : 0);
        result = 31 * result + (customerDefinedReiBucket != null ? customerDefinedReiBucket.hashCode() : 0);
        result = 31 * result + (dataSourceQualifiers != null ? dataSourceQualifiers.hashCode() : 0);
        result = 31 * result + (isBurst != null ? isBurst.hashCode() : 0);
        result = 31 * result + (reportExecutionRequestFolderPath != null ? reportExecutionRequestFolderPath.hashCode() : 0);
        result = 31 * result + (outputExpirationDays != null ? outputExpirationDays.hashCode() : 0);
        result = 31 * result + (runtimeFilters != null ? runtimeFilters.hashCode() : 0);
        result = 31 * result + (packageOverride != null ? packageOverride.hashCode() : 0);
        result = 31 * result + (maxExecutionTime != null ? maxExecutionTime.hashCode() : 0);
        return result;
    }
}
