/*
 * Serializable settings for one parameter in a cascading prompt: the underlying ParameterInfo, a
 * link to a child CascadingParameterInfo, default values with flags for when they apply, and the
 * operator and match mode used to cascade. The class only stores these values; nothing here
 * applies or checks them.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ParameterInfo;

import java.io.Serializable;

public class CascadingParameterInfo implements Serializable {

    /**
     * Package-private, so classes in this package can read and set these two fields without the
     * accessors.
     */
    ParameterInfo parameterInfo;
    /**
     * Points to the next parameter in the cascade, forming a singly linked chain; null ends the
     * chain.
     */
    CascadingParameterInfo childParameter;
    
    private IReportParameter defaultValues;
    /**
     * Both flags start false.
     */
    private boolean useDefaultsIfNoValuesEntered;
    private boolean discardDefaultsIfValuesEntered;
    /**
     * Defaults to EQUAL when no operator is set.
     */
    private ComparisonOperatorEnum cascadeOperator = ComparisonOperatorEnum.EQUAL;
    /**
     * Starts false.
     */
    private boolean cascadeOnDisplayValue;
    
    
    public CascadingParameterInfo(ParameterInfo aParameterInfo) {
        parameterInfo = aParameterInfo;
    }
    
    public ParameterInfo getParameterInfo()
    {
        return parameterInfo;
    }
    
    public void setParameterInfo(ParameterInfo aParameterInfo)
    {
        parameterInfo = aParameterInfo;
    }
    
    public CascadingParameterInfo getChildParameter()
    {
        return childParameter;
    }
    
    public void setChildParameter(CascadingParameterInfo aChildParameter)
    {
        childParameter = aChildParameter;
    }
    
    public IReportParameter getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(IReportParameter mDefaultValues) {
        this.defaultValues = mDefaultValues;
    }

    public boolean isUseDefaultsIfNoValuesEntered() {
        return useDefaultsIfNoValuesEntered;
    }

    public void setUseDefaultsIfNoValuesEntered(
            boolean mUseDefaultsIfNoValuesEntered) {
        this.useDefaultsIfNoValuesEntered = mUseDefaultsIfNoValuesEntered;
    }

    public boolean isDiscardDefaultsIfValuesEntered() {
        return discardDefaultsIfValuesEntered;
    }

    public void setDiscardDefaultsIfValuesEntered(
            boolean mDiscardDefaultsIfValuesEntered) {
        this.discardDefaultsIfValuesEntered = mDiscardDefaultsIfValuesEntered;
    }

    public ComparisonOperatorEnum getCascadeOperator() {
        return cascadeOperator;
    }

    public void setCascadeOperator(ComparisonOperatorEnum aCascadeOperator) {
        this.cascadeOperator = aCascadeOperator;
    }

    public boolean isCascadeOnDisplayValue() {
        return cascadeOnDisplayValue;
    }

    public void setCascadeOnDisplayValue(boolean aCascadeOnDisplayValue) {
        this.cascadeOnDisplayValue = aCascadeOnDisplayValue;
    }
    
    
}
