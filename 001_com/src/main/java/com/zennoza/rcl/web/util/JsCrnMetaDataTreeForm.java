/*
 * Carries the request values for a package metadata tree: endpoint, package path, root path, start
 * point and fetch type. It also holds the loaded PackageMetaData, which callers reach through the
 * crnModel property.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class JsCrnMetaDataTreeForm extends AbstractRclForm {
    
    private String crnEndPoint;
    private String packagePath;
    private String rootPath;
    private String startAt;
    private String fetchType;
    /**
     * Reached through getCrnModel and setCrnModel, so bean-property lookups must use the name
     * crnModel, not crnPackageMetaData.
     */
    private PackageMetaData crnPackageMetaData;
    
    /**
     * Clears the package path, the loaded model and startAt before Struts fills the form from the
     * next request.
     */
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
        super.reset(aActionMapping, aServletRequest);
        packagePath = null;
        crnPackageMetaData = null;
        startAt = null;
    }

    public PackageMetaData getCrnModel() {
        return crnPackageMetaData;
    }

    public void setCrnModel(PackageMetaData aCrnPackageMetaData) {
        this.crnPackageMetaData = aCrnPackageMetaData;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath(String aPackagePath) {
        this.packagePath = aPackagePath;
    }

    public String getStartAt() {
        return startAt;
    }

    public void setStartAt(String aStartAt) {
        this.startAt = aStartAt;
    }
    
    public String getRootPath() {
        return rootPath;
    }
    
    public void setRootPath (String aRootPath) {
        this.rootPath = aRootPath;
    }
    
    public String getFetchType () {
        return fetchType;
    }
    
    public void setFetchType (String aFetchType) {
        this.fetchType = aFetchType;
    }
    
    public String getCrnEndPoint () {
        return this.crnEndPoint;
    }
    
    public void setCrnEndPoint (String aCrnEndPoint) {
        this.crnEndPoint = aCrnEndPoint;    
    }
}
