package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnSimpleParameterValue;
import com.zennoza.rcl.crn.ICrnParameterValue;

import javax.xml.bind.annotation.XmlRootElement;

import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class FuzzyReportParameterValue extends AbstractReportParameterValue
    implements IFuzzyReportParameterValue
{
    private String fuzzyValue;
    private String derivedValue;
    private String derivedDisplayText;
    private String auxiliaryValue;



    public FuzzyReportParameterValue()
    {
    }

    /**
     * Only the fuzzy text is known at construction; derivedValue stays null until setDerivedValue
     * is called, so getValue returns null before then.
     */
    public FuzzyReportParameterValue(IReportParameter aParameter, String aFuzzyValue)
    {
        super(aParameter);
        fuzzyValue = aFuzzyValue;
    }

    public String getFuzzyValue()
    {
        return fuzzyValue;
    }

    public void setFuzzyValue(String aFuzzyValue)
    {
        fuzzyValue = aFuzzyValue;
    }

    public void setDerivedValue(String aDerivedValue)
    {
        derivedValue = aDerivedValue;
    }

    public String getDerivedDisplayText()
    {
        return derivedDisplayText;
    }

    public void setDerivedDisplayText(String aDerivedDisplayText)
    {
        derivedDisplayText = aDerivedDisplayText;
    }

    /**
     * Returns the derived value, not the fuzzy text, and so is null until setDerivedValue runs
     * even when a fuzzy value exists.
     */
    public String getValue()
    {
        return derivedValue;
    }

    public String getDerivedValue()
    {
        return derivedValue;
    }

    /**
     * Display text here is the raw fuzzy input, not derivedDisplayText; callers wanting the
     * resolved label must call getDerivedDisplayText.
     */
    public String getDisplayText()
    {
        return fuzzyValue;
    }

    public boolean isFuzzyParameterValue()
    {
        return true;
    }

    public String getAuxiliaryValue()
    {
        return auxiliaryValue;
    }

    public void setAuxiliaryValue(String aAuxiliaryValue)
    {
        auxiliaryValue = aAuxiliaryValue;
    }

    public Element toDomElement(Branch aParent)
    {
        Element fuzzyParamValue = aParent.addElement("fuzzyParamValue");
        // The fuzzyValue child is added unconditionally, while the three children below are
        // written only when non-null, so readers must treat those as optional.
        fuzzyParamValue.addElement("fuzzyValue").setText(fuzzyValue);
        if (derivedValue != null)
        {
            fuzzyParamValue.addElement("derivedValue").setText(derivedValue);
        }
        if (derivedDisplayText != null)
        {
            fuzzyParamValue.addElement("derivedDisplayText").setText(derivedDisplayText);
        }
        if (auxiliaryValue != null)
        {
            fuzzyParamValue.addElement("auxiliaryValue").setText(auxiliaryValue);
        }
        return fuzzyParamValue;
    }

    public ICrnParameterValue asCrnParameterValue()
    {
        // Passes display text first and value second: with fuzzyValue "acme" and derivedValue
        // "C-104" it is built from ("acme", "C-104").
        return new CrnSimpleParameterValue(getDisplayText(), getValue());
    }

    public boolean equals(Object anObject)
    {
        if (this == anObject)
        {
            return true;
        }
        if (anObject == null || getClass() != anObject.getClass())
        {
            return false;
        }

        FuzzyReportParameterValue that = (FuzzyReportParameterValue) anObject;

        if (auxiliaryValue != null ? !auxiliaryValue.equals(that.auxiliaryValue) :
            that.auxiliaryValue != null)
        {
            return false;
        }
        if (derivedDisplayText != null ? !derivedDisplayText.equals(that.derivedDisplayText) :
            that.derivedDisplayText != null)
        {
            return false;
        }
        if (derivedValue != null ? !derivedValue.equals(that.derivedValue) :
            that.derivedValue != null)
        {
            return false;
        }
        if (fuzzyValue != null ? !fuzzyValue.equals(that.fuzzyValue) : that.fuzzyValue != null)
        {
            return false;
        }

        return true;
    }

    /**
     * Combines the same four fields as equals with multiplier 29, counting null as 0, so equal
     * objects hash alike; all fields null gives 0.
     */
    public int hashCode()
    {
        int result;
        result = (fuzzyValue != null ? fuzzyValue.hashCode() : 0);
        result = 29 * result + (derivedValue != null ? derivedValue.hashCode() : 0);
        result = 29 * result + (derivedDisplayText != null ? derivedDisplayText.hashCode() : 0);
        result = 29 * result + (auxiliaryValue != null ? auxiliaryValue.hashCode() : 0);
        return result;
    }
}
