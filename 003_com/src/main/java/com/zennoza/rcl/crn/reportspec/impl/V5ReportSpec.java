/*
 * Wraps a 5.0 report spec Document with a blanked default namespace and serves unprefixed XPath
 * lookups under /report. The 5.0 namespace returned here is what getReportSpecXml puts back on the
 * root tag.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V5ReportSpec extends AbstractReportSpec {
   private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/5.0/";

   public V5ReportSpec(Document aReportSpecDocument) {
      super(aReportSpecDocument);
   }


    @Override
    public String getSchemaVersion() {
        return SPEC_VERSION;
    }


    @Override
   public String getModelPath() {
      // Requires a /report/modelPath element; without it getTextTrim is called on null.
      return ((Element) document.selectSingleNode("/report/modelPath")).getTextTrim();
   }


   @Override
   public Collection<Element> getAllSelectionElements() {
      return document.selectNodes("/report/queries/query/selection");
   }

    @Override
    public Element getQueryElement() {
        // Returns null when the spec has no query, and the first query when there are several.
        return (Element) document.selectSingleNode("/report/queries/query");
    }

    @Override
    public Collection<Element> getDataItemQueryElement() {
        return document.selectNodes("/report/queries/query/selection/dataItem");
    }

    @Override
    public IReportSpec deepCopy() {
        return new V5ReportSpec((Document) document.clone());
    }

}
