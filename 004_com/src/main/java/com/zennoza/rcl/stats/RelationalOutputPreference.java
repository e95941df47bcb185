package com.zennoza.rcl.stats;

import com.zennoza.rcl.core.OutputPreference;

import java.io.Serializable;

/**
 * An output format that a request asked for, flattened for statistics. Equal when the formats are.
 */
public class RelationalOutputPreference implements Serializable {
    private String outputFormat;

    /**
     * Leaves the format null.
     */
    public RelationalOutputPreference() {}

    /**
     * Stores the display value of the preference's format.
     */
    public RelationalOutputPreference(OutputPreference aPreference) {
        outputFormat = aPreference.getOutputFormat().getDisplayValue();
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String aOutputFormat) {
        outputFormat = aOutputFormat;
    }

    @Override
    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (!(anObject instanceof RelationalOutputPreference)) return false;
        String thatFormat = ((RelationalOutputPreference) anObject).outputFormat;
        return outputFormat != null ? outputFormat.equals(thatFormat) : thatFormat == null;
    }

    @Override
    public int hashCode() {
        return outputFormat != null ? outputFormat.hashCode() : 0;
    }
}
