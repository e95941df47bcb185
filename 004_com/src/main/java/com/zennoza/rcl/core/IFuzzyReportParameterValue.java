/*
 * Contract for a parameter value that keeps the raw fuzzy input alongside a derived value, a
 * derived display text and an auxiliary value, each readable and writable.
 */
package com.zennoza.rcl.core;

public interface IFuzzyReportParameterValue extends IReportParameterValue
{
    public String getFuzzyValue();

    public void setFuzzyValue(String aFuzzyValue);

    void setDerivedValue(String aDerivedValue);

    public String getDerivedDisplayText();

    public void setDerivedDisplayText(String aDerivedDisplayText);

    public String getDerivedValue();
    
    public String getAuxiliaryValue();
    public void setAuxiliaryValue(String aAuxiliaryValue);
}
