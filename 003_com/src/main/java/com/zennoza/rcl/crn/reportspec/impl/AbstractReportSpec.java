/*
 * Holds a parsed report spec Document for the version subclasses and serializes its root element
 * back to text. The subclasses supply the schema namespace, which is put back on the root tag.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import org.dom4j.Document;

public abstract class AbstractReportSpec implements IReportSpec {

    protected Document document;

    public AbstractReportSpec(Document aReportSpecDocument) {
        this.document = aReportSpecDocument;
    }

    @Override
    public String getReportSpecXml() {
        String xml = document.getRootElement().asXML();
        // The first "<report " is the root start tag, because asXML begins with it. The space is
        // required, so a root written as "<report>" with no attributes gets no namespace.
        xml = xml.replaceFirst("<report ", "<report xmlns=\"" + getSchemaVersion() + "\" ");
        return xml;
    }

    @Override
    public Document getReportSpecDocument() {
        return document;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The concrete classes must match, so a V6ReportSpec and a V7ReportSpec wrapping the same
        // Document are never equal.
        if (o == null || getClass() != o.getClass()) return false;

        AbstractReportSpec that = (AbstractReportSpec) o;
        if (document != null ? !document.equals(that.document) : that.document != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return document != null ? document.hashCode() : 0;
    }

}
