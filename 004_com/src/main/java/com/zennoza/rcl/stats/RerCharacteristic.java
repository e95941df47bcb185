package com.zennoza.rcl.stats;

import java.io.Serializable;

/**
 * A named characteristic of a request, recorded for statistics by an IRerCharacteristicExtractor:
 * its type code, an optional numeric value, a value and an optional display value.
 */
public class RerCharacteristic implements Serializable {
    private String name;
    private int type;
    private Long numericValue;
    private String value;
    private String displayValue;

    /**
     * Leaves every field unset.
     */
    public RerCharacteristic() {}

    public RerCharacteristic(String aName, int aType, Long aNumericValue, String aValue, String aDisplayValue) {
        name = aName;
        type = aType;
        numericValue = aNumericValue;
        value = aValue;
        displayValue = aDisplayValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        name = aName;
    }

    public int getType() {
        return type;
    }

    public void setType(int aType) {
        type = aType;
    }

    public Long getNumericValue() {
        return numericValue;
    }

    public void setNumericValue(Long aNumericValue) {
        numericValue = aNumericValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String aValue) {
        value = aValue;
    }

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String aDisplayValue) {
        displayValue = aDisplayValue;
    }
}
