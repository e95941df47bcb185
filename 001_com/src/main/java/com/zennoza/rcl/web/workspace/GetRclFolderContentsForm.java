/*
 * Carries the folder id and the parameter-filter flag bound from a folder-contents request to
 * GetRclFolderContentsAction, which reads both once per request.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Struts Form class for GetRclFolderContents Action class.
 * 
 */
public class GetRclFolderContentsForm extends AbstractRclForm
{

   private Long folderId;
   /**
    * When true, the action keeps only execution targets whose parameters are all satisfied.
    */
   private boolean filterByRequiredParms;

   @Override
   public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest)
   {
      super.reset(aActionMapping, aHttpServletRequest);
      // folderId is set back to null so that a request without the parameter does not reuse an
      // earlier id.
      folderId = null;
   }

   /**
    * @return the folderId
    */
   public Long getFolderId()
   {
      return folderId;
   }

   /**
    * @param aFolderId the folderId to set
    */
   public void setFolderId(Long aFolderId)
   {
      folderId = aFolderId;
   }

   public boolean isFilterByRequiredParms()
   {
      return filterByRequiredParms;
   }

   public void setFilterByRequiredParms(boolean aFilterByRequiredParms)
   {
      filterByRequiredParms = aFilterByRequiredParms;
   }

}
