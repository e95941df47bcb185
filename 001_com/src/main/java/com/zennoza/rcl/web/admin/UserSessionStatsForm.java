/*
 * Form bean that carries the active user session list from the stats action to the page.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.struts.action.ActionMapping;

public class UserSessionStatsForm extends AbstractRclForm {

   private List activeSessions;

   /**
    * {@inheritDoc}
    */
   public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
      super.reset(aActionMapping, aServletRequest);
      // Struts calls reset before populating a reused form, so clearing here keeps an earlier
      // request's session list from showing.
      this.activeSessions = null;
   }
   
   /**
    * @return the activeSessions
    */
   public List getActiveSessions() {
      return activeSessions;
   }

   /**
    * @param aActiveSessions the activeSessions to set
    */
   public void setActiveSessions(List aActiveSessions) {
      this.activeSessions = aActiveSessions;
   }
}
