/*
 * Marks a report parameter value as the end point of a range. It reuses the parent's fields and
 * XML, wrapped in its own element.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnSimpleParameterValue;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Convenience class to indicate that the parameter value at hand is the end point of a range.
 */
public class EndRangeParameterValue extends ConcreteReportParameterValue {

    public EndRangeParameterValue(String aValue) {
        super(null, aValue);
    }

    EndRangeParameterValue() {
    }

    public EndRangeParameterValue(String aDisplayText, String aValue) {
        super(null, aDisplayText, aValue);
    }

    public EndRangeParameterValue(CrnSimpleParameterValue aCrnSimpleParameterValue) {
        // The CRN value's display text and use value map onto the display-text and value
        // arguments.
        this(aCrnSimpleParameterValue.getDisplay(), aCrnSimpleParameterValue.getUse());
    }

    public Element toDomElement(Branch aParent) {
        // The parent writes its content inside this wrapper element, and the wrapper is returned
        // instead of the parent's element.
        Element endElem = aParent.addElement("endRangeParamValue");
        super.toDomElement(endElem);
        return endElem;
    }

    public String toString() {
        return "endRangeParameterValue {" + super.toString() + '}';
    }
}
