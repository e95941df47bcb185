/*
 * Converts between ReportExecutionInputs and ReportExecutionInputsValue for JAXB. unmarshal builds
 * a new inputs object from a bound value, and marshal builds a new value from inputs. Both
 * directions copy the same fifteen properties, one getter-to-setter call each, so the two types
 * must keep matching property sets. A property added to one type but not listed here is dropped in
 * that direction.
 */
package com.zennoza.rcl.core;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ReportExecutionInputsAdapter extends XmlAdapter<ReportExecutionInputsValue,ReportExecutionInputs> {

    /**
     * Creates a fresh ReportExecutionInputs on every call and fills it from aValue. There is no
     * null check, so a null aValue throws NullPointerException on the first getter. Objects are
     * handed over by reference; nothing is cloned in this method.
     */
    public ReportExecutionInputs unmarshal(ReportExecutionInputsValue aValue) throws Exception {
        ReportExecutionInputs inputs = new ReportExecutionInputs();
        inputs.setBurst(aValue.isBurst());
        inputs.setContentAdjustments(aValue.getContentAdjustments());
        inputs.setDeliveryPreferences(aValue.getDeliveryPreferences());
        inputs.setCustomerDefinedReiBucket(aValue.getCustomerDefinedReiBucket());
        inputs.setDataSourceQualifiers(aValue.getDataSourceQualifiers());
        inputs.setLaunchPreference(aValue.getLaunchPreference());
        inputs.setMaxExecutionTime(aValue.getMaxExecutionTime());
        inputs.setOutputExpirationDays(aValue.getOutputExpirationDays());
        inputs.setOutputLocale(aValue.getOutputLocale());
        inputs.setOutputPreferences(aValue.getOutputPreferences());
        inputs.setPackageOverride(aValue.getPackageOverride());
        inputs.setParameterSet(aValue.getParameterSet());
        inputs.setReportExecutionRequestFolderPath(aValue.getReportExecutionRequestFolderPath());
        inputs.setRuntimeFilters(aValue.getRuntimeFilters());
        inputs.setSortOverrides(aValue.getSortOverrides());
        return inputs;
    }

    /**
     * Mirrors unmarshal: it creates a fresh ReportExecutionInputsValue per call and copies the
     * same property list in the same order. When a property is added, update both lists together
     * so the two directions stay symmetric.
     */
    public ReportExecutionInputsValue marshal(ReportExecutionInputs aInputs) throws Exception {
        ReportExecutionInputsValue value = new ReportExecutionInputsValue();
        value.setBurst(aInputs.isBurst());
        value.setContentAdjustments(aInputs.getContentAdjustments());
        value.setDeliveryPreferences(aInputs.getDeliveryPreferences());
        value.setCustomerDefinedReiBucket(aInputs.getCustomerDefinedReiBucket());
        value.setDataSourceQualifiers(aInputs.getDataSourceQualifiers());
        value.setLaunchPreference(aInputs.getLaunchPreference());
        value.setMaxExecutionTime(aInputs.getMaxExecutionTime());
        value.setOutputExpirationDays(aInputs.getOutputExpirationDays());
        value.setOutputLocale(aInputs.getOutputLocale());
        value.setOutputPreferences(aInputs.getOutputPreferences());
        value.setPackageOverride(aInputs.getPackageOverride());
        value.setParameterSet(aInputs.getParameterSet());
        value.setReportExecutionRequestFolderPath(aInputs.getReportExecutionRequestFolderPath());
        value.setRuntimeFilters(aInputs.getRuntimeFilters());
        value.setSortOverrides(aInputs.getSortOverrides());
        return value;
    }
}
