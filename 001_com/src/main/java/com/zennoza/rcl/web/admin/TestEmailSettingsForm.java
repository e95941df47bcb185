package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class TestEmailSettingsForm extends AbstractRclForm {

   private String toEmail;
   private String emailHost;
   private int port = -1;
   private String emailUserId;
   private String emailPassword;
   private String emailFrom;
   private boolean ssl;
   
   public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
      toEmail = null;
      emailHost = null;
      emailUserId = null;
      emailPassword = null;
      emailFrom = null;
      port = -1;
      ssl = false;
      
   }
   /**
    * @return the toEmail
    */
   public String getToEmail() {
      return toEmail;
   }
   /**
    * @param aToEmail the toEmail to set
    */
   public void setToEmail(String aToEmail) {
      this.toEmail = aToEmail;
   }
   /**
    * @return the emailHost
    */
   public String getEmailHost() {
      return emailHost;
   }
   /**
    * @param aEmailHost the emailHost to set
    */
   public void setEmailHost(String aEmailHost) {
      this.emailHost = aEmailHost;
   }
   /**
    * @return the port
    */
   public int getPort() {
      return port;
   }
   /**
    * @param aPort the port to set
    */
   public void setPort(int aPort) {
      this.port = aPort;
   }
   /**
    * @return the emailUserId
    */
   public String getEmailUserId() {
      return emailUserId;
   }
   /**
    * @param aEmailUserId the emailUserId to set
    */
   public void setEmailUserId(String aEmailUserId) {
      this.emailUserId = aEmailUserId;
   }
   /**
    * @return the emailPassword
    */
   public String getEmailPassword() {
      return emailPassword;
   }
   /**
    * @param aEmailPassword the emailPassword to set
    */
   public void setEmailPassword(String aEmailPassword) {
      this.emailPassword = aEmailPassword;
   }
   /**
    * @return the emailFrom
    */
   public String getEmailFrom() {
      return emailFrom;
   }
   /**
    * @param aEmailFrom the emailFrom to set
    */
   public void setEmailFrom(String aEmailFrom) {
      this.emailFrom = aEmailFrom;
   }
   /**
    * @return the ssl
    */
   public boolean isSsl() {
      return ssl;
   }
   /**
    * @param aSsl the ssl to set
    */
   public void setSsl(boolean aSsl) {
      this.ssl = aSsl;
   }
   
   
   
}
