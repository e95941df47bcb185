/*
 * Dispatches organization-management requests by the action mapping's parameter. "fetch" loads
 * every organization into the form and returns a sorted, paged JSON list, and "saveOrganization"
 * renames one organization. Both results go into the "clientJs" request attribute and forward to
 * the "clientJs" mapping. Any other parameter raises IllegalStateException.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ManageOrganizationsAction extends AbstractExtAction
  {
    private static final Log log = LogFactory.getLog(ManageOrganizationsAction.class);

    public ActionForward executeAction(IActionContext aContext)
      {
        String param = aContext.getMapping().getParameter();
        if ("fetch".equals(param))
          {
            return fetchOrganizations(aContext);
          }
        else if ("saveOrganization".equals(param))
          {
            return saveOrganization(aContext);
          }

        throw new IllegalStateException("don't know how to handle param [" + param + "]");
      }

    private ActionForward fetchOrganizations(IActionContext aContext)
      {
        ManageOrganizationsForm form = (ManageOrganizationsForm)aContext.getForm();
        List allOrganizations = super.getOrganizationService().getAllOrganizations();

        // The list must be set before getPagedJsonOrganizationList is called, since that method
        // sorts and slices this same list in place.
        form.setAllOrganizations(allOrganizations);

        aContext.getRequest().setAttribute("clientJs", form.getPagedJsonOrganizationList());
        return aContext.getMapping().findForward("clientJs");
      }

    private ActionForward saveOrganization(IActionContext aContext)
    {
      try
        {
          ManageOrganizationsForm form = (ManageOrganizationsForm)aContext.getForm();
          // The organization is loaded by id and only its name is changed before saving.
          Organization organization = super.getOrganizationService().getOrganizationById(form.getOrganizationId());
          organization.setName(form.getOrganizationName());

          super.getOrganizationService().saveOrganization(organization);
          aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
          return aContext.getMapping().findForward("clientJs");
        }
      catch (Exception e)
        {
          log.error("Error saving organization changes.", e);
          aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
          return aContext.getMapping().findForward("clientJs");
        }
    }
  }
