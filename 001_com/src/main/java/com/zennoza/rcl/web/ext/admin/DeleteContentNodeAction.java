/*
 * Deletes the profiles and reports chosen on the form and answers with a line of client script
 * that pops an Ext alert listing which profile deletions succeeded and which failed. Profile
 * deletions return DeleteResult objects, which processResults sorts by name into a success list
 * and a failure list. Each list becomes an HTML list under a localized heading. The finished
 * script is set as the "clientJs" request attribute before forwarding to the "clientJs" mapping.
 * Report deletions return nothing that is read here, so they never show up in the alert.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class DeleteContentNodeAction extends AbstractExtAction {
   /**
    * The two delete branches run independently, so a request with both profile and report ids
    * deletes both kinds. With neither, both lists stay empty and the alert shows only the title
    * over an empty div, with a callback that does nothing.
    */
   public ActionForward executeAction(IActionContext aContext) {
      DeleteContentNodeForm  form        = (DeleteContentNodeForm) aContext.getForm();      
      List                   successfulDeletions = new ArrayList(); 
      List                   failedDeletions  = new ArrayList();
      
      //----------------------------------------------------------------
      // Profile delete case      
      if (form.getProfileId() != null) {
         DeleteResult[] deleteResults = getContentManagementService().deleteProfiles(form.getProfileId());
         processResults(deleteResults, successfulDeletions, failedDeletions);
      }
      
      //----------------------------------------------------------------
      // Report delete case      
      if (form.getReportId() != null) {
         getContentManagementService().deleteReports(form.getReportId());
      }      
      
      //----------------------------------------------------------------
      // Assemble success message
      StringBuffer          successful  = new StringBuffer(128);
      Iterator              successfulIterator = successfulDeletions.iterator();

      // Each name becomes one list item. For successes "A" and "B" the buffer holds
      // <li>A</li><li>B</li> before the heading is added.
      while (successfulIterator.hasNext()) {
         successful.append("<li>");
         // Escaped for HTML first and then for JavaScript, because the name lands in markup inside
         // a single-quoted script string: O'Brien & Co becomes O\'Brien &amp; Co.
         successful.append(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml((String) successfulIterator.next())));
         successful.append("</li>");
      }
      
      // The heading and the <ul> wrapper are added only when at least one item exists, so an empty
      // section adds nothing to the alert body.
      if (successful.length() > 0) {       
        MessageSource messageSource = getLocalizedStrings();        
        // The localized heading is escaped for JavaScript only, not HTML, because it goes into the
        // same single-quoted script string as the items.
        successful.insert(0, StringEscapeUtils.escapeJavaScript(messageSource.getMessage("folderContents.reportProfile.deleted", new Object[]{}, getUserLocale().getJavaLocale())) + "<ul>");
        successful.append("</ul>");
      }
      
      //----------------------------------------------------------------
      // Assemble failure message      
      StringBuffer          failed = new StringBuffer(128);
      Iterator              failedIterator = failedDeletions.iterator();

      while (failedIterator.hasNext()) {
         failed.append("<li>");
         failed.append(StringEscapeUtils.escapeJavaScript(StringEscapeUtils.escapeHtml((String) failedIterator.next())));
         failed.append("</li>");
      }
      
      MessageSource messageSource = getLocalizedStrings();        
      
      // The failure heading follows the same rule as the success heading: it is added only when
      // some deletion failed.
      if (failed.length() > 0) {
          failed.insert(0, StringEscapeUtils.escapeJavaScript(messageSource.getMessage("folderContents.reportProfile.deleted.permissionDenied", new Object[]{}, getUserLocale().getJavaLocale())) + "<ul>");
          failed.append("</ul>");
      } 
      
      //----------------------------------------------------------------
      // Assemble alert message
      String                title       = StringEscapeUtils.escapeJavaScript(messageSource.getMessage("folderContents.reportProfile.deleted.title", new Object[]{}, getUserLocale().getJavaLocale()));
      // The script is a single Ext.Msg.alert(title, body, callback) call, and both sections sit
      // inside one div with successes first. The callback refreshes the page only when at least
      // one profile was deleted, so a request where every deletion failed leaves the page as it
      // was.
      StringBuffer          clientJs = new StringBuffer("Ext.Msg.alert('" +
                                            title + "','<div>" +
                                            (successful.length() > 0 ? successful.toString() : "") +
                                            (failed.length() > 0 ? failed.toString() : "") + "</div>'," +
                                            (successfulDeletions.size() > 0 ? "function() {uiController.refreshPage();}" : "function() {}") + ");");      
      aContext.getRequest().setAttribute("clientJs", clientJs.toString()); 
      return aContext.getMapping().findForward("clientJs");      
   }
   
   /**
    * Splits the results by succeeded() into the two lists the caller passes in, keeping each
    * target name in result order. An empty array adds nothing.
    */
   private void processResults(DeleteResult[] aDeleteResults, List aSuccessfulDeletions, List aFailedDeletions) {      
      for (int i = 0; i < aDeleteResults.length; i++) {
         if (aDeleteResults[i].succeeded()) {
            aSuccessfulDeletions.add(aDeleteResults[i].getTargetName());
         }
         else {            
            aFailedDeletions.add(aDeleteResults[i].getTargetName());
         }
      }
   }  
}
