/*
 * Carries a named parameter with a list of string values from a request body and converts it into
 * the core IReportParameter type.
 */
package com.zennoza.rcl.rest;

import com.zennoza.rcl.core.DefaultReportParameter;
import com.zennoza.rcl.core.IReportParameter;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name = "parameter")
public class ReportParameter {

    private String name;

    private List<String> values;

    public String getName() {
        return name;
    }

    public void setName(String aName) {
        this.name = aName;
    }

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> aValues) {
        this.values = aValues;
    }

    /**
     * Each call builds a fresh DefaultReportParameter and adds values in list order; values must
     * be set first, since looping over a null list throws NullPointerException.
     */
    @XmlTransient
    public IReportParameter getDelegate() {
        IReportParameter parameter = new DefaultReportParameter(getName());

        for (String s : values) {
            parameter.addValue(s);
        }

        return parameter;
    }

}
