/*
 * Wraps a report spec Document whose default namespace was blanked and answers fixed unprefixed
 * XPath queries rooted at /report. It reports the 10.0 schema namespace, which getReportSpecXml
 * writes back onto the root tag.
 */
package com.zennoza.rcl.crn.reportspec.impl;

import com.zennoza.rcl.crn.reportspec.IReportSpec;

import java.util.Collection;

import org.dom4j.Document;
import org.dom4j.Element;

public class V10ReportSpec extends AbstractReportSpec {
   private static final String SPEC_VERSION = "http://developer.cognos.com/schemas/report/10.0/";

   public V10ReportSpec(Document aReportSpecDocument) {
      super(aReportSpecDocument);
   }


   @Override
   public String getSchemaVersion() {
      return SPEC_VERSION;
   }


   @Override
   public String getModelPath() {
      // Throws NullPointerException when the spec has no /report/modelPath element.
      return ((Element) document.selectSingleNode("/report/modelPath")).getTextTrim();
   }


   @Override
   public Collection<Element> getAllSelectionElements() {
      return document.selectNodes("/report/queries/query/selection");
   }


   @Override
   public Element getQueryElement() {
      // Returns only the first query element, or null if there is none.
      return (Element) document.selectSingleNode("/report/queries/query");
   }


   @Override
   public Collection<Element> getDataItemQueryElement() {
      return document.selectNodes("/report/queries/query/selection/dataItem");
   }


   @Override
   public IReportSpec deepCopy() {
      return new V10ReportSpec((Document) document.clone());
   }

}
