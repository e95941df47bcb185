/*
 * Copies a report parameter's name and one of its values, with that value's display text, into
 * plain strings when it is built. Later changes to the parameter or the value are not seen. The
 * no-argument constructor and the setters allow the three strings to be filled in one at a time
 * instead.
 */
package com.zennoza.rcl.stats;

import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;

import java.io.Serializable;

/**
 * One value of a report parameter, flattened for statistics.
 */
public class RelationalReportParameter implements Serializable {
    private String parameterName;
    private String value;
    private String displayText;

    /**
     * Leaves every field null.
     */
    public RelationalReportParameter() {}

    /**
     * Both arguments must be non-null. The name comes from the parameter, and the value and
     * display text come from the value object.
     */
    public RelationalReportParameter(IReportParameter aParameter, IReportParameterValue aValue) {
        parameterName = aParameter.getName();
        value = aValue.getValue();
        displayText = aValue.getDisplayText();
    }

    public String getParameterName() {
        return parameterName;
    }

    public void setParameterName(String aParameterName) {
        parameterName = aParameterName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String aValue) {
        value = aValue;
    }

    public String getDisplayText() {
        return displayText;
    }

    public void setDisplayText(String aDisplayText) {
        displayText = aDisplayText;
    }
}
