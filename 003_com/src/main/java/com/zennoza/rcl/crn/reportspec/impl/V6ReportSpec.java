/*
 * Wraps a 6.0 report spec Document with a blanked default namespace and queries it through
 * unprefixed XPath under /report. It reports the 6.0 namespace for getReportSpecXml to restore.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V6ReportSpec extends AbstractReportSpec {
   private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/6.0/";

   public V6ReportSpec(Document aReportSpecDocument) {
      super(aReportSpecDocument);
   }


   @Override
   public String getSchemaVersion() {
      return SPEC_VERSION;
   }


   @Override
   public String getModelPath() {
      // Throws NullPointerException if the spec lacks /report/modelPath.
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
        return document.selectNodes("/report/queries/query/selection/dataItem");
    }

    @Override
    public IReportSpec deepCopy() {
        // The clone is independent, so changes to either spec do not reach the other.
        return new V6ReportSpec((Document) document.clone());
    }
}
