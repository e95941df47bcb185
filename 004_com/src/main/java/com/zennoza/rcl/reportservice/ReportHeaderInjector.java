/*
 * Inserts a fragment's XML into the header pages of every pageSet in a report specification
 * document. findInsertionPoints first has the base class ensure a pageSet exists, then finds or
 * creates a pageOverallGroup and a headerPages element under each pageSet. doActualInjection
 * parses the fragment text and appends its root element to each of those points. Parse and
 * parser-setup failures are logged rather than thrown, and the method returns true in every case.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class ReportHeaderInjector extends BasicSubstitutionInjector
{

   private static final Log log = LogFactory.getLog(ReportHeaderInjector.class);
/**
 * Sample header page: a bold, centered title holding the ${rer.targetReportName} placeholder, then
 * an "executed on" label beside an AsOfDate() expression, using the default styles pb and pg.
 */
public static final String DEFAULT_HEADER_XML = 
      "<page name=\"ExampleCoverSheetFragment\">\n" +
"   <pageBody>\n" +
"      <contents>\n" +
      "         <textItem>\n" +
      "            <dataSource>\n" +
      "               <staticValue>${rer.targetReportName}</staticValue>\n" +
      "            </dataSource>\n" +
      "            <style>\n" +
      "               <CSS value=\"font-size:16pt;font-weight:bold\"/>\n" +
      "            </style>\n" +
      "         </textItem>\n" +
      "         <block>\n" +
      "            <contents>\n" +
      "               <textItem>\n" +
      "                  <dataSource>\n" +
      "                     <staticValue>executed on :</staticValue>\n" +
      "                  </dataSource>\n" +
      "               </textItem>\n" +
      "               <textItem>\n" +
      "                  <dataSource>\n" +
      "                     <reportExpression>AsOfDate()</reportExpression>\n" +
      "                  </dataSource>\n" +
      "               </textItem>\n" +
      "            </contents>\n" +
      "         </block>\n" +
      "      </contents>\n" +
      "      <style>\n" +
      "         <CSS value=\"vertical-align:middle;text-align:center\"/>\n" +
      "         <defaultStyles>\n" +
      "            <defaultStyle refStyle=\"pb\"/>\n" +
      "         </defaultStyles>\n" +
      "      </style>\n" +
      "   </pageBody>\n" +
      "   <style>\n" +
      "      <defaultStyles>\n" +
      "         <defaultStyle refStyle=\"pg\"/>\n" +
      "      </defaultStyles>\n" +
      "   </style>\n" +
      "</page>";

   @Override
   protected boolean doActualInjection(StringBuffer aFragmentText, ReportFragment aFragment, ReportExecutionRequestInfo aReportExecutionRequest, Document aReportSpecDocument) throws IllegalArgumentException
   {
      List<Element> insertionPoints = findInsertionPoints(aReportSpecDocument);

      // Reached when no pageSet is found even after ensurePageSetIsPresent; the document is left
      // unchanged and only an error is logged.
      if (insertionPoints.size() == 0)
      {
         log.error("Unable to locate pageSet element the fragment [" + aFragment.getName() + "] will not be inserted");
      }
      else
      {
         try
         {
            // Fragment text is parsed without resolving external entities or DTDs
            SAXReader reader = new SAXReader();
            // setFeature throws SAXException when the parser lacks a feature; that case is caught
            // below and nothing is inserted.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

            for (Element insertionPoint : insertionPoints)
            {
               // The text is parsed again for each insertion point, because a dom4j element that
               // already has a parent can't be added to a second one.
               Document fragmentDocument = reader.read(new StringReader(aFragmentText.toString()));
               insertionPoint.add(fragmentDocument.getRootElement());
            }
         }
         catch (DocumentException e)
         {
            // Every pass parses the same text, so a parse error comes from the first read, before
            // any insertion point has been changed.
            log.error("Unable to parse the fragment; fragment [" + aFragment.getName() + "] will not be inserted");
            log.error("Invalid fragment text [" + aFragmentText + "] ");
         }
         catch (SAXException e)
         {
            log.error("Unable to configure the XML parser; fragment [" + aFragment.getName() + "] will not be inserted");
         }
      }

      // True is returned even when nothing was inserted, so the result doesn't show whether the
      // fragment landed.
      return true;
   }

   private List<Element> findInsertionPoints(Document aReportSpecDocument)
   {
      this.ensurePageSetIsPresent(aReportSpecDocument);
      List<Element> insertionPoints = new ArrayList<Element>();
      List pageSets = aReportSpecDocument.selectNodes("//pageSet");

      for (Object pageSet1 : pageSets)
      {
         Element pageSet = (Element) pageSet1;
         // descendant:: matches a pageOverallGroup at any depth below the pageSet, but a missing
         // one is created as a direct child.
         Element overallGroup = (Element) pageSet.selectSingleNode("descendant::pageOverallGroup");

         if (overallGroup == null)
         {
            overallGroup = pageSet.addElement("pageOverallGroup");
         }

         // headerPages is likewise found at any depth under the group or appended as its direct
         // child, so each pageSet adds exactly one insertion point.
         Element insertionPoint = (Element) overallGroup.selectSingleNode("descendant::headerPages");

         if (insertionPoint == null)
         {
            insertionPoints.add(overallGroup.addElement("headerPages"));
         }
         else
         {
            insertionPoints.add(insertionPoint);
         }
      }
      return insertionPoints;
   }
}
