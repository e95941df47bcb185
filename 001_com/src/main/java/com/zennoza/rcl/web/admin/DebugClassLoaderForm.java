/*
 * Form bean pairing the class name to look up with the location text found for it; reset nulls
 * both, which sends the action to its input screen when no name is posted.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class DebugClassLoaderForm extends AbstractRclForm {
  private String className;
  private String classLocation;

  public void reset(ActionMapping aActionMapping, HttpServletRequest aRequest) {
    super.reset(aActionMapping, aRequest);
    this.className = null;
    this.classLocation = null;
  }

  public String getClassLocation() {
    return this.classLocation;
  }

  public void setClassLocation(String aClassLocation) {
    this.classLocation = aClassLocation;
  }

  public String getClassName() {
    return this.className;
  }

  public void setClassName(String aClassName) {
    this.className = aClassName;
  }
}
