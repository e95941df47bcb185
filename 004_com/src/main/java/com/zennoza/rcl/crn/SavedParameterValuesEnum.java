package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Specifies how Saved parameter values should be handled for selection criteria
 * when running a report instance
 * 
 */
public class SavedParameterValuesEnum extends AbstractEnum
{

    /**
     * Each constant carries a name, an int value and a lowercase display value, for example
     * "MERGE", 1, "merge".
     */
    public static final SavedParameterValuesEnum IGNORE = new SavedParameterValuesEnum("IGNORE", 0, "ignore");
    public static final SavedParameterValuesEnum MERGE = new SavedParameterValuesEnum("MERGE", 1, "merge");

    private String displayValue;

    public SavedParameterValuesEnum(String aName, int anIntValue, String aDisplayValue)
    {
        super(aName, anIntValue);
        this.displayValue = aDisplayValue;
    }

    public static SavedParameterValuesEnum parseFromName(String aName)
    {
        // IGNORE only serves as the receiver for the shared AbstractEnum lookup. The result is
        // cast back to this type.
        return (SavedParameterValuesEnum) IGNORE.defaultParseFromName(aName);
    }
}
