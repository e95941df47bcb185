/*
 * Holds one CSS declaration string and renders it as a CSS element whose value attribute is that
 * string, as the style markup of the report spec expects.
 */
package com.zennoza.rcl.crn.reportspec;

import java.io.Serializable;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

public class CssStyle implements Serializable {
    private String cssString;

    public CssStyle() {
    }

    public CssStyle(String aCssString) {
        cssString = aCssString;
    }

    public String getCssString() {
        return cssString;
    }

    public void setCssString(String aCssString) {
        this.cssString = aCssString;
    }

    public Element toXMLElement() {
        Element styleElement = new DefaultElement("CSS");
        styleElement.addAttribute("value", cssString);
        return styleElement;
    }
}
