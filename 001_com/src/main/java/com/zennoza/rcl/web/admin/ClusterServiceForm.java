/*
 * Form bean holding how many echo commands to send and the dispatch type for the cluster test
 * action; reset nulls both before each request is populated.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class ClusterServiceForm extends AbstractRclForm {
  /**
   * Boxed so that an absent request value stays null after reset.
   */
  private Integer numCommands;
  private String type;
  
  public void reset(ActionMapping aActionMapping, HttpServletRequest aRequest) {
    super.reset(aActionMapping, aRequest);
    this.numCommands = null;
    this.type = null;
  }
  
  public Integer getNumCommands() {
    return this.numCommands;
  }

  public void setNumCommands(Integer aNumCommands) {
    this.numCommands = aNumCommands;
  }

  public String getType() {
    return this.type;
  }

  public void setType(String aType) {
    this.type = aType;
  }
}
