/*
 * Struts form that carries the ids of profiles and reports to delete for DeleteContentNodeAction,
 * along with a source folder id.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.web.ext.AbstractExtForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class DeleteContentNodeForm extends AbstractExtForm {
   private Long[] profileId;
   private Long[] reportId;
   private Long   fromFolderId;
   
   /**
    * Clears every field on reset so ids from an earlier request don't carry over. A request
    * without profileId or reportId then leaves that field null, which the action reads as nothing
    * to delete of that kind.
    */
   public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
      super.reset(aMapping, aRequest);     
      profileId  = null;
      reportId   = null;
      fromFolderId = null;
   }
   
   public Long getFromFolderId() {
     return fromFolderId;
   }

   public void setFromFolderId(Long aFromFolderId) {
     fromFolderId = aFromFolderId;
   }

   public Long[] getProfileId() {
     return profileId;
   }

   public void setProfileId(Long[] aProfileId) {
     profileId = aProfileId;
   }
   
    public Long[] getReportId() {
     return reportId;
   }

   public void setReportId(Long[] aReportId) {
     reportId = aReportId;
   }  
}
