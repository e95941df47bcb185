/*
 * Wraps a report spec Document whose default namespace was blanked and answers unprefixed XPath
 * queries under /report. The factory also uses it for null or unlisted namespaces, and it reports
 * 11.0 on serialization.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V11ReportSpec extends AbstractReportSpec {
    private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/11.0/";

    public V11ReportSpec(Document aReportSpecDocument) {
        super(aReportSpecDocument);
    }


    @Override
    public String getSchemaVersion() {
        return SPEC_VERSION;
    }


    @Override
    public String getModelPath() {
        return ((Element) document.selectSingleNode("/report/modelPath")).getTextTrim();
    }


    @Override
    public Collection<Element> getAllSelectionElements() {
        // Collects selection elements from every query, not only the first. They are live nodes,
        // so changing them changes this spec.
        return document.selectNodes("/report/queries/query/selection");
    }


    @Override
    public Element getQueryElement() {
        return (Element) document.selectSingleNode("/report/queries/query");
    }


    @Override
    public Collection<Element> getDataItemQueryElement() {
        return document.selectNodes("/report/queries/query/selection/dataItem");
    }


    @Override
    public IReportSpec deepCopy() {
        // Clones the whole Document, so edits to the copy leave this spec untouched.
        return new V11ReportSpec((Document) document.clone());
    }

}
