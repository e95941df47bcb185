/*
 * Wraps a 7.0 report spec Document with a blanked default namespace and queries it through
 * unprefixed XPath under /report. getReportSpecXml re-adds the 7.0 namespace returned here.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V7ReportSpec extends AbstractReportSpec {
   private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/7.0/";

   public V7ReportSpec(Document aReportSpecDocument) {
      super(aReportSpecDocument);
   }


    @Override
    public String getSchemaVersion() {
        return SPEC_VERSION;
    }


    @Override
   public String getModelPath() {
      // Throws NullPointerException when /report/modelPath is absent.
      return ((Element) document.selectSingleNode("/report/modelPath")).getTextTrim();
   }


   @Override
   public Collection<Element> getAllSelectionElements() {
      // Returns live selection nodes from all queries; editing them edits this spec's Document.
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
        return new V7ReportSpec((Document) document.clone());
    }

}
