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
 * re-generates report page headers using NEW header fragment, a potential CRN expression.
 *
 */
public class PageHeaderInjector extends BasicSubstitutionInjector {
   private static final Log log = LogFactory.getLog(PageHeaderInjector.class);

   /**
    * The root is pageHeader so the check in doActualInjection passes. This class never resolves
    * the ${...} tokens; they stay as literal text in the constant.
    */
   public static final String DEFAULT_HEADER_FRAGMENT = "" +
        "<pageHeader class=\"ph\">\n" +
        "   <contents>\n" +
        "      <block class=\"ta\">\n" +
        "         <contents>\n" +
        "            <textItem class=\"tt\">\n" +
        "               <dataSource>\n" +
        "                  <staticValue>${rer.targetReportName}, executed by ${user.logon} in formats ${rer.reportExecutionInputs.outputPreferences.enabledOutputFormatsText}, rerId ${rer.id}</staticValue>\n" +
        "               </dataSource>\n" +
        "            </textItem>\n" +
        "         </contents>\n" +
        "      </block>\n" +
        "   </contents>\n" +
        "   <style>\n" +
        "      <CSS value=\"padding-bottom:10px\"/>\n" +
        "   </style>\n" +
        "</pageHeader>";

   /**
    * actually does page header injection into report spec.
    *
    * @param aFragmentText StringBuffer
    * @param aFragment ReportFragment
    * @param aReportExecutionRequest ReportExecutionRequestInfo
    * @param aReportSpecDocument Document
    * @throws IllegalArgumentException
    * @return boolean
    */
   @Override
   protected boolean doActualInjection(StringBuffer aFragmentText, ReportFragment aFragment, ReportExecutionRequestInfo aReportExecutionRequest, Document aReportSpecDocument) throws IllegalArgumentException {
      // Mirrors the footer injector: for each page it drops the first descendant pageHeader and
      // appends a newly parsed copy of the fragment. It returns false, before any page is
      // changed, when the fragment cannot be parsed.
      try {
         DocumentHelper.parseText(aFragmentText.toString());
      } catch (DocumentException e) {
         log.error("*** exception occurred while trying to convert fragment to document, [" + e.getMessage() + "], skipping insertion of this fragment!!!", e);
         return false; // skip this fragment
      }
      List reportPages = getReportPageElements(aReportSpecDocument);
      Iterator itor = reportPages.iterator();
      while (itor.hasNext()) {
         Element reportPage = (Element) itor.next();

         // remove any existing <pageHeader> elements (i.e. SRN might contain its own)
         Element pageHeader = (Element) reportPage.selectSingleNode("descendant::pageHeader");
         if (pageHeader != null) {
            pageHeader.getParent().remove(pageHeader);
         }

         // add the fragment to the <reportPage>
         try {
            Document fragmentDoc = DocumentHelper.parseText(aFragmentText.toString());
            // Thrown after the old header was removed, so pages already processed stay modified
            // when this escapes.
            if (!"pageHeader".equals(fragmentDoc.getRootElement().getName())) {
               throw new IllegalArgumentException("pageHeader fragment must start with the element <pageHeader>");
            }
            reportPage.add(fragmentDoc.getRootElement());
         } catch (DocumentException e) {
            log.error("*** exception occurred while trying to convert fragment to document, [" + e.getMessage() + "], skipping insertion of this fragment!!!", e);
            return true; // skip this fragment
         }
      }

      return true;
   }

}
