/*
 * Form bean for the proxy cache page: it holds the cache listing set by the view action and the
 * namespace and username that pick the entry to flush.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class CrnProxyCacheForm extends AbstractRclForm {
  /**
   * Set by CrnProxyCacheAction when handling view, for display.
   */
  private CrnSettingsAndCredentials[] cachedItems;
  private String endpoint;
  private String namespace;
  private String username;

  /**
   * Overrides the ServletRequest form of reset. cachedItems, namespace and username are nulled,
   * but endpoint is not cleared here, so it keeps any earlier value.
   */
  public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
    super.reset(aActionMapping, aServletRequest);
    this.cachedItems = null;
    this.namespace = null;
    this.username = null;
  }

  public CrnSettingsAndCredentials[] getCachedItems() {
    return this.cachedItems;
  }

  public void setCachedItems(CrnSettingsAndCredentials[] aCachedItems) {
    this.cachedItems = aCachedItems;
  }

  public String getEndpoint() {
    return this.endpoint;
  }

  public void setEndpoint(String aEndpoint) {
    this.endpoint = aEndpoint;
  }

  public String getNamespace() {
    return this.namespace;
  }

  public void setNamespace(String aNamespace) {
    this.namespace = aNamespace;
  }

  public String getUsername() {
    return this.username;
  }

  public void setUsername(String aUsername) {
    this.username = aUsername;
  }
}
