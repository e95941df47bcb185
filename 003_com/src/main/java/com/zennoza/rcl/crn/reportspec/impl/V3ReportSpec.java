/*
 * Wraps a report spec Document with its default namespace blanked and answers unprefixed XPath
 * queries under /report. The factory gives this class both 2.0 and 3.0 specs, and both serialize
 * back with the 3.0 namespace.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V3ReportSpec extends AbstractReportSpec {
   private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/3.0/";

   public V3ReportSpec(Document aReportSpecDocument) {
      super(aReportSpecDocument);
   }


    @Override
    public String getSchemaVersion() {
        return SPEC_VERSION;
    }


    @Override
   public String getModelPath() {
      // The element must exist; when it is absent the null cast result throws on getTextTrim.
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
        // Covers dataItem elements under every selection of every query.
        return document.selectNodes("/report/queries/query/selection/dataItem");
    }

    @Override
    public IReportSpec deepCopy() {
        return new V3ReportSpec((Document) document.clone());
    }

}
