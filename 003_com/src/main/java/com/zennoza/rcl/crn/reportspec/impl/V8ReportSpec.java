/*
 * Wraps an 8.0 report spec Document with its default namespace blanked and answers unprefixed
 * XPath queries under /report. The 8.0 namespace here is restored on the root by getReportSpecXml.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V8ReportSpec extends AbstractReportSpec {
   private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/8.0/";

   public V8ReportSpec(Document aReportSpecDocument) {
      super(aReportSpecDocument);
   }


    @Override
    public String getSchemaVersion() {
        return SPEC_VERSION;
    }


    @Override
   public String getModelPath() {
      // A spec without /report/modelPath makes this throw NullPointerException.
      return ((Element) document.selectSingleNode("/report/modelPath")).getTextTrim();
   }


   @Override
   public Collection<Element> getAllSelectionElements() {
      return document.selectNodes("/report/queries/query/selection");
   }

    @Override
    public Element getQueryElement() {
        return (Element) document.selectSingleNode("/report/queries/query");
    }

    @Override
    public Collection<Element> getDataItemQueryElement() {
        // Returns dataItem elements from every selection of every query, as live nodes.
        return document.selectNodes("/report/queries/query/selection/dataItem");
    }

    @Override
    public IReportSpec deepCopy() {
        return new V8ReportSpec((Document) document.clone());
    }

}
