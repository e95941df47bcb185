/*
 * Declares a JAXB XmlAdapter between IReportParameter and String, to be applied through
 * XmlJavaTypeAdapter.
 */
package com.zennoza.rcl.core;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class ReportParameterAdapter extends XmlAdapter<String,IReportParameter> {

    public IReportParameter unmarshal(String aString) throws Exception {
        return null;
    }

    public String marshal(IReportParameter aIReportParameter) throws Exception {
        return null;
    }
}
