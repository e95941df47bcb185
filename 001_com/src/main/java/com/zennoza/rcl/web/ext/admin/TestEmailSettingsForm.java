/*
 * Holds the recipient and the mail server settings entered for sending a test email: host, port,
 * login, sender and the SSL flag. The form's setters fill the fields, and reset restores them to
 * their starting values before each request.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.web.ext.AbstractExtForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class TestEmailSettingsForm extends AbstractExtForm {
  private String toEmail;
  private String emailHost;
  /**
   * Starts at -1 when no port is entered, and reset returns it to -1.
   */
  private int port = -1;
  private String emailUserId;
  private String emailPassword;
  private String emailFrom;
  private boolean ssl;

  public TestEmailSettingsForm() {
    super();
  }

  /**
   * Clears every field without calling the superclass reset, so a form reused by Struts does not
   * carry one request's host, credentials or recipient into the next test.
   */
  @Override public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest){
    toEmail = null;
    emailHost = null;
    emailUserId = null;
    emailPassword = null;
    emailFrom = null;
    port = -1;
    ssl = false;
  }

  public String getToEmail() {
    return toEmail;
  }

  public void setToEmail(String aToEmail) {
    this.toEmail = aToEmail;
  }

  public String getEmailHost() {
    return emailHost;
  }

  public void setEmailHost(String aEmailHost) {
    this.emailHost = aEmailHost;
  }

  public int getPort() {
    return port;
  }

  public void setPort(int aPort) {
    this.port = aPort;
  }

  public String getEmailUserId() {
    return emailUserId;
  }

  public void setEmailUserId(String aEmailUserId) {
    this.emailUserId = aEmailUserId;
  }

  public String getEmailPassword() {
    return emailPassword;
  }

  public void setEmailPassword(String aEmailPassword) {
    this.emailPassword = aEmailPassword;
  }

  public String getEmailFrom() {
    return emailFrom;
  }

  public void setEmailFrom(String aEmailFrom) {
    this.emailFrom = aEmailFrom;
  }

  public boolean isSsl() {
    return ssl;
  }

  public void setSsl(boolean aSsl) {
    this.ssl = aSsl;
  }
}
