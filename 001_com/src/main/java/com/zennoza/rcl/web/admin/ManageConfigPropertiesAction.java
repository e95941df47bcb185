/*
 * Serves the admin page for application configuration properties, picking one of four operations
 * from the action mapping's parameter. "manage" and "family" load properties into the form and
 * forward to "display". "delete" removes each checked property by id. "save" reads the form's
 * parallel arrays row by row, updates existing properties or creates new ones, and then replicates
 * all properties to every node as system properties. Both "delete" and "save" forward to "reload".
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.core.RclConfigProperty;
import com.zennoza.rcl.service.IConfigPropertyService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

/**
 * manage the app config properties.
 */
public class ManageConfigPropertiesAction extends AbstractRclAction {

   /**
    * Records which user deleted or updated properties.
    */
   private static final Log log = LogFactory.getLog(ManageConfigPropertiesAction.class);

   /**
    * {@inheritDoc}
    */
   public ActionForward executeAction(IActionContext aContext) {

      // The comparisons below ignore case, so "Manage" also matches; any other value reaches the
      // IllegalStateException at the end.
      String param = aContext.getMapping().getParameter();

      // The mapping must be configured with this form type, or the cast throws ClassCastException.
      ManageConfigPropertiesForm form = (ManageConfigPropertiesForm) aContext.getForm();

      if ("manage".equalsIgnoreCase(param)) {
         // setPropertyList sorts the list in place, so the property objects must be mutually
         // comparable.
         List propertyList = super.getConfigPropertyService().getAllProperties();
         form.setPropertyList(propertyList);
         return aContext.getMapping().findForward("display");
      }
      else if ("family".equalsIgnoreCase(param)) {
         // Only the first submitted family is used; a null or empty family array fails here.
         form.setPropertyList(super.getConfigPropertyService().getPropertiesForFamily(form.getPropertyFamily()[0]));
         return aContext.getMapping().findForward("display");
      }
      else if ("delete".equalsIgnoreCase(param)) {
         IConfigPropertyService propertyService = super.getConfigPropertyService();
         // Holds the ids of the checked rows and must be non-null for the loop below.
         String[] deleteTargets = form.getDeleteTarget();
         for (int i = 0; i < deleteTargets.length; i++) {
            // "<new>" marks the blank row for adding a property, which has no stored id to delete.
            if ("<new>".equals(deleteTargets[i]))
               continue;
            else {
               log.info("user [" + aContext.getCurrentUser() + "] is deleting property [" + deleteTargets[i]
                  + "]");
               // A non-numeric id throws NumberFormatException, and any deletes already made by
               // earlier passes stay in place.
               propertyService.deleteProperty(new Long(Long.parseLong(deleteTargets[i])));
            }
         }

         return aContext.getMapping().findForward("reload");
      }
      else if ("save".equalsIgnoreCase(param)) {
         log.info("user [" + aContext.getCurrentUser() + "] is updating configuration properties");
         // The id, name, value and family arrays are parallel, one index per table row; a length
         // mismatch throws IllegalArgumentException. The encryption array is not checked because
         // it lists only checked ids.
         Validate.isTrue(form.getPropertyId().length == form.getPropertyName().length);
         Validate.isTrue(form.getPropertyId().length == form.getPropertyValue().length);
         Validate.isTrue(form.getPropertyId().length == form.getPropertyFamily().length);
         String[] ids = form.getPropertyId();
         String[] names = form.getPropertyName();
         String[] values = form.getPropertyValue();
         String[] family = form.getPropertyFamily();
         String[] encrypted = form.getPropertyEncryptions();
         RclConfigProperty property;
         IConfigPropertyService propertyService = super.getConfigPropertyService();
         // Reset for each existing row so one row's flag never carries into the next.
         boolean encryptedSet = false;
         for (int i = 0; i < ids.length; i++) {
            // Example: ids {"7","<new>"} gives 7L for the first row, which is updated, and null
            // for the second, which becomes a new property.
            Long eachId = ("<new>".equals(ids[i])) ? null : new Long(Long.parseLong(ids[i]));
            if (eachId != null) {
               property = propertyService.getProperty(eachId);
               property.setName(names[i]);
               property.setFamily(family[i]);
               encryptedSet = false;
               // A row is encrypted only when its own id appears among the checked values; for
               // encrypted {"7"}, row 7 is flagged and every other row is cleared.
               if (encrypted != null) {
                  for (int j = 0; j < encrypted.length; j++) {
                     if (encrypted[j].equals(ids[i])) {
                        encryptedSet = true;
                     }
                  }
               }
               property.setEncrypted(encryptedSet);
               property.setValue(values[i]);
            }
            else {
               // a new row's own checkbox carries "<new>"
               property = new RclConfigProperty(names[i], values[i], family[i], encrypted != null && Arrays.asList(encrypted).contains(ids[i]));
            }
            // The same call stores both edited and newly created properties.
            propertyService.updateProperty(property);
         }

         // Runs once, after every row is stored, so the replicated values are the full saved set.
         propertyService.replicateConfigPropertiesAsSystemPropertiesForAllNodes();

         return aContext.getMapping().findForward("reload");
      }
      else
         throw new IllegalStateException("don't know how to handle param [" + param + "]");

   }

}
