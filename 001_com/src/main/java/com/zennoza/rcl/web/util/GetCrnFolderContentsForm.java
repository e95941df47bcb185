/*
 * Carries the folder id and object types that GetCrnFolderContentsAction joins into its search
 * query; reset clears both before Struts fills the form.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class GetCrnFolderContentsForm extends AbstractRclForm {
    
    private String folderId;
    /**
     * A repeated request parameter fills this array; each value becomes a separate alternative in
     * the query path.
     */
    private String[] objectType;
    
    
    public void reset(ActionMapping aActionMapping, HttpServletRequest aHttpServletRequest) {
        super.reset(aActionMapping, aHttpServletRequest);
        folderId = null;
        objectType = null;
    }

    
    public String getFolderId() {
        return this.folderId;
    }
    
    public void setFolderId (String aFolderId) {
        this.folderId = aFolderId;
    }

    public String[] getObjectType() {
        return objectType;
    }

    public void setObjectType(String[] aObjectType) {
        this.objectType = aObjectType;
    }
}
