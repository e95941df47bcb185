/*
 * Replaces the page footer on each reportPage of a report specification document with an XML
 * fragment whose root must be pageFooter. doActualInjection overrides the injection hook of
 * BasicSubstitutionInjector and gets the pages from the inherited getReportPageElements. It parses
 * the fragment text once as a check, then for each page it detaches an existing footer and appends
 * a newly parsed copy. DEFAULT_FOOTER_FRAGMENT is a ready-made fragment: a full-width table of
 * three cells. It holds AsOfDate() left-aligned in 25%, PageNumber() between two dash static
 * values centred in 50%, and AsOfTime() right-aligned in 25%, with 10px of padding above.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * re-generates report page footers using NEW footer fragment, a potential CRN expression.
 *
 */
public class PageFooterInjector extends BasicSubstitutionInjector {

   private static final Log log = LogFactory.getLog(PageFooterInjector.class);

   /** default page footer fragment: as-of date, page number and as-of time. */
   public static final String DEFAULT_FOOTER_FRAGMENT = "" +
        "<pageFooter class=\"pf\">\n" +
        "   <contents>\n" +
        "      <table class=\"tb\">\n" +
        "         <tableRows>\n" +
        "            <tableRow>\n" +
        "               <tableCells>\n" +
        "                  <tableCell>\n" +
        "                     <contents>\n" +
        "                        <textItem>\n" +
        "                           <dataSource>\n" +
        "                              <reportExpression>AsOfDate()</reportExpression>\n" +
        "                           </dataSource>\n" +
        "                        </textItem>\n" +
        "                     </contents>\n" +
        "                     <style>\n" +
        "                        <CSS value=\"vertical-align:top;text-align:left;width:25%\"/>\n" +
        "                     </style>\n" +
        "                  </tableCell>\n" +
        "                  <tableCell>\n" +
        "                     <contents>\n" +
        "                        <textItem>\n" +
        "                           <dataSource>\n" +
        "                              <staticValue>-</staticValue>\n" +
        "                           </dataSource>\n" +
        "                        </textItem>\n" +
        "                        <textItem>\n" +
        "                           <dataSource>\n" +
        "                              <reportExpression>PageNumber()</reportExpression>\n" +
        "                           </dataSource>\n" +
        "                        </textItem>\n" +
        "                        <textItem>\n" +
        "                           <dataSource>\n" +
        "                              <staticValue>-</staticValue>\n" +
        "                           </dataSource>\n" +
        "                        </textItem>\n" +
        "                     </contents>\n" +
        "                     <style>\n" +
        "                        <CSS value=\"vertical-align:top;text-align:center;width:50%\"/>\n" +
        "                     </style>\n" +
        "                  </tableCell>\n" +
        "                  <tableCell>\n" +
        "                     <contents>\n" +
        "                        <textItem>\n" +
        "                           <dataSource>\n" +
        "                              <reportExpression>AsOfTime()</reportExpression>\n" +
        "                           </dataSource>\n" +
        "                        </textItem>\n" +
        "                     </contents>\n" +
        "                     <style>\n" +
        "                        <CSS value=\"vertical-align:top;text-align:right;width:25%\"/>\n" +
        "                     </style>\n" +
        "                  </tableCell>\n" +
        "               </tableCells>\n" +
        "            </tableRow>\n" +
        "         </tableRows>\n" +
        "         <style>\n" +
        "            <CSS value=\"border-collapse:collapse;width:100%\"/>\n" +
        "         </style>\n" +
        "      </table>\n" +
        "   </contents>\n" +
        "   <style>\n" +
        "      <CSS value=\"padding-top:10px\"/>\n" +
        "   </style>\n" +
        "</pageFooter>";

   /**
    * actually does page footer injection into report spec.
    *
    * @param aFragmentText StringBuffer
    * @param aFragment ReportFragment
    * @param aReportExecutionRequest ReportExecutionRequestInfo
    * @param aReportSpecDocument Document
    * @return boolean
    * @throws IllegalArgumentException
    */
   @Override
   protected boolean doActualInjection(StringBuffer aFragmentText, ReportFragment aFragment, ReportExecutionRequestInfo aReportExecutionRequest, Document aReportSpecDocument) throws IllegalArgumentException {
      // Rebuilds the footer of every report page from aFragmentText. It returns false, before any
      // page is changed, when the fragment cannot be parsed.
      try {
         // The parsed result is thrown away because the loop below needs a separate parse for
         // every page, so this call serves only as the up-front check.
         DocumentHelper.parseText(aFragmentText.toString());
      } catch (DocumentException e) {
         log.error("*** exception occurred while trying to convert fragment to document, [" + e.getMessage() + "], skipping insertion of this fragment!!!", e);
         return false; // skip this fragment
      }
      // An empty page list skips the loop, and the method returns true with the document
      // unchanged.
      List reportPages = getReportPageElements(aReportSpecDocument);
      Iterator itor = reportPages.iterator();
      while (itor.hasNext()) {
         Element reportPage = (Element) itor.next();

         // remove any existing <pageFooter> elements (i.e. SRN might contain its own)
         Element pageFooter = (Element) reportPage.selectSingleNode("descendant::pageFooter");
         // selectSingleNode returns only the first pageFooter in document order anywhere below the
         // page, so a page holding two footers keeps the second; null means there is nothing to
         // detach.
         if (pageFooter != null) {
            // Removing through getParent() also handles a footer nested deeper than a direct child
            // of the reportPage.
            pageFooter.getParent().remove(pageFooter);
         }

         // add the fragment to the <reportPage>
         try {
            // A fresh parse per page gives each page its own element tree, since a dom4j node
            // already attached to one page cannot be added to another.
            Document fragmentDoc = DocumentHelper.parseText(aFragmentText.toString());
            // The root name check runs after the old footer is detached, so a fragment rooted in
            // another element throws IllegalArgumentException out of the method; by then this page
            // has no footer and earlier pages have already been rewritten.
            if (!"pageFooter".equals(fragmentDoc.getRootElement().getName())) {
               throw new IllegalArgumentException("pageFooter fragment must start with the element <pageFooter>");
            }
            // The new footer is appended as the last child of the page, not at the old footer's
            // position; with two pages the text is parsed three times in all, once for the check
            // and once per page.
            reportPage.add(fragmentDoc.getRootElement());
         } catch (DocumentException e) {
            // Logs the parse failure and returns true at once, so pages after this one are not
            // processed.
            log.error("*** exception occurred while trying to convert fragment to document, [" + e.getMessage() + "], skipping insertion of this fragment!!!", e);
            return true; // skip this fragment
         }
      }

      return true;
   }

}
