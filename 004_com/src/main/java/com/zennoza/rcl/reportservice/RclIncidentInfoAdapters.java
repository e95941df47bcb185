/*
 * Two adapters implementing ISupportsIncidentInfo, each of which appends an element describing one
 * object to a dom4j Branch supplied by the caller and returns it.
 * ReportExecutionRequestIncidentInfo writes a report execution request's identity, target, inputs
 * and spec XML; RclUserInfo writes a user's logon. Both add their element even when the wrapped
 * object is null.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.incident.ISupportsIncidentInfo;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

public class RclIncidentInfoAdapters {

   public static class ReportExecutionRequestIncidentInfo implements ISupportsIncidentInfo {
      private static final Log log = LogFactory.getLog(ReportExecutionRequestIncidentInfo.class);
      private ReportExecutionRequest rer;
      private CrnFacade crnFacade;

      /**
       * Fetches the request by the info's rerId through the reportExecutionRequestDao bean at
       * construction time, so getIncidentInfo works from that loaded object.
       */
      public ReportExecutionRequestIncidentInfo(CrnFacade aCrnFacade, ReportExecutionRequestInfo aRerInfo) {
         this.crnFacade = aCrnFacade;
         IReportExecutionRequestDao rerDao = (IReportExecutionRequestDao) AbstractRclAppContext.getAppContext().getBean("reportExecutionRequestDao");
         this.rer = rerDao.selectById(aRerInfo.getRerId());
      }

      /**
       * Takes a request the caller already holds and skips the DAO lookup.
       */
      public ReportExecutionRequestIncidentInfo(CrnFacade aCrnFacade, ReportExecutionRequest aRerInfo) {
         this.crnFacade = aCrnFacade;
         // our RerInfo already has a rer
         this.rer = aRerInfo;
      }

      public Element getIncidentInfo(Branch aParent) {
         Element rerElement = aParent.addElement("ReportExecutionRequest");
         // With no request, the returned element has no children.
         if (this.rer != null) {
            rerElement.addElement("property").addAttribute("name", "RerId").addAttribute("value", rer.getId().toString());
            // Target names are resolved in the system default locale, whatever the requester's
            // locale.
            rerElement.addElement("property").addAttribute("name", "target.name").addAttribute("value", this.rer.getTarget().getName(RclLocaleCache.getSystemDefaultLocale()));            
            rerElement.addElement("property").addAttribute("name", "target.reportName").addAttribute("value", this.rer.getTarget().getReportName(RclLocaleCache.getSystemDefaultLocale()));            
            // Concatenating with the empty string turns a null content store path into the text
            // null instead of passing null on.
            rerElement.addElement("property").addAttribute("name", "target.xpath").addAttribute("value", "" + this.rer.getTarget().getContentStorePath());
            rerElement.addElement("property").addAttribute("name", "target.type").addAttribute("value", this.rer.getTarget().getTargetType().getName());

            ReportExecutionInputs rei = this.rer.getReportExecutionInputs();
            // The inputs element is written either way; the placeholder text Null REI marks a
            // request without inputs.
            if (rei != null) {
               rerElement.addElement("reportExecutionInputs").addCDATA(rei.getReiAsXml());
            } else {
               rerElement.addElement("reportExecutionInputs").addCDATA("Null REI");
            }

            // Each spec element is added before its XML is fetched, so if fetching throws, an
            // empty element stays in place; any Throwable is logged and swallowed so the method
            // still returns rerElement. The three newlines on each side set the XML apart inside
            // the CDATA.
            try {
               Element modifiedSpecElement = rerElement.addElement("modifiedReportSpec");
               modifiedSpecElement.addCDATA("\n\n\n" + this.rer.getModifiedReportSpecXml() + "\n\n\n");
               Element crnReportSpecElement = rerElement.addElement("originalReportSpec");
               crnReportSpecElement.addCDATA("\n\n\n" + this.rer.getOriginalReportSpecXml() + "\n\n\n");
            } catch (Throwable e) {
               // log the incident, but don't cause it to fail
               log.error(e);
            }
         }
         return rerElement;
      }
   }

   public static class RclUserInfo implements ISupportsIncidentInfo {
      private IRclUser rclUser;
      public RclUserInfo(IRclUser aRclUser) {
         this.rclUser = aRclUser;
      }

      public Element getIncidentInfo(Branch aParent) {
         Element rclUserElement = aParent.addElement("RclUser");
         // A missing user yields a placeholder logon value rather than no property.
         if (rclUser != null) {
            rclUserElement.addElement("property").addAttribute("name", "logon").addAttribute("value", this.rclUser.getLogon());
         } else {
            rclUserElement.addElement("property").addAttribute("name", "logon").addAttribute("value", "null - UserInfoBean not yet initialized");
         }
         return rclUserElement;
      }

   }

}
