package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Struts action form used in executing reports.
 *
 */
public class ExecuteReportsForm extends AbstractRclForm
{
   /** Node id. (Report Id) */
   private Long[] nodeId;
   
   /** From folder id. (folder from which the reports are executed) */
   private Long fromFolderId;
   
   /** Parent node id. (Folder Id) */
   private Long[] parentId;
   
   /**
    * @see com.zennoza.rcl.web.framework.AbstractRclForm#reset(org.apache.struts.action.ActionMapping,
    * javax.servlet.http.HttpServletRequest)
    */
   public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
   {
      // Struts calls reset before filling the form from each request, so all three ids go back to
      // null. A request that omits a parameter then leaves that field null instead of keeping a
      // value from an earlier request.
      super.reset(aMapping, aRequest);
      
      nodeId = null;
      fromFolderId = null;
      parentId = null;
   }

   /**
    * @return the nodeId
    */
   public Long[] getNodeId()
   {
      return nodeId;
   }

   /**
    * @param aNodeId the nodeId to set
    */
   public void setNodeId(Long[] aNodeId)
   {
      nodeId = aNodeId;
   }

   /**
    * @return the fromFolderId
    */
   public Long getFromFolderId()
   {
      return fromFolderId;
   }

   /**
    * @param aFromFolderId the fromFolderId to set
    */
   public void setFromFolderId(Long aFromFolderId)
   {
      fromFolderId = aFromFolderId;
   }

   /**
    * @return the parentId
    */
   public Long[] getParentId()
   {
      return parentId;
   }

   /**
    * @param aParentIds the parentId to set
    */
   public void setParentId(Long[] aParentIds)
   {
      parentId = aParentIds;
   }

}
