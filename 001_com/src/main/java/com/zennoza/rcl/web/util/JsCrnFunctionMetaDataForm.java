/*
 * Holds the package path that JsCrnFunctionMetaDataAction loads function metadata for; reset
 * clears it before Struts fills the form.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class JsCrnFunctionMetaDataForm extends AbstractRclForm {
    
    private String packagePath;

    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
        super.reset(aActionMapping, aServletRequest);
        packagePath = null;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String aPackagePath) {
        this.packagePath = aPackagePath;
    }
}
