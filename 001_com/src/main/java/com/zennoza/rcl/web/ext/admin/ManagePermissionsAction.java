/*
 * Handles permission-editing requests, chosen by the action mapping's parameter. "ajax" returns
 * one page of role names from the form's namespace for a client grid. "edit" loads a content node,
 * report output destination or capability, using whichever id the form carries, copies its
 * permissions into the form and returns the form data as JSON. Both results go to the "clientJs"
 * forward; any other parameter throws RuntimeException.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.security.ISecurable;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.List;

import org.apache.struts.action.ActionForward;

public class ManagePermissionsAction extends AbstractExtAction
  {
    public ActionForward executeAction(IActionContext aContext)
    {
      String param = aContext.getMapping().getParameter();
      ManagePermissionsForm form = (ManagePermissionsForm)aContext.getForm();

      if ("ajax".equals(param))
        {
          // if it's an ajax request, we've been issued a request to get a page
          // of the available roles, based on the paging of the client-side grid

          // TODO: sorting
          int skipCount = form.getStart();
          // maxCount is the exclusive end index: start 50 and limit 25 select roles 50 through 74,
          // clamped below to the role count.
          int maxCount = form.getStart() + form.getLimit();
          
          List allRoles = aContext.getCrnFacade().getAllRoles(form.getNamespace());
          // The total is the full role count, so the grid can page; a start beyond it makes
          // subList throw.
          form.setTotalCount(allRoles.size());

          List roles = allRoles.subList(skipCount, Math.min(maxCount, allRoles.size()));
          form.setAvailableRolesFromStrings(roles);
          // Records the offset of the first returned role within the full list.
          form.setFirstRoleCount(skipCount);

          aContext.getRequest().setAttribute("clientJs", form.getJsonAvailableRoles());
          return aContext.getMapping().findForward("clientJs");
        }
      else if ("edit".equals(param))
        {
          // The ids are checked in a fixed order: content node first, then destination, then
          // capability. If none is set, the form data is returned without any permissions synced.
          if (form.getContentNodeId() != null)
            {
              IContentNode contentNode = super.getContentManagementService().getContentNode(form.getContentNodeId());
              form.syncPermissionsFromObject((ISecurable) contentNode);
            }
          else if (form.getDestinationId() != null)
            {
              ReportOutputDestination destination = super.getDeliveryService().getReportOutputDestinationById(form.getDestinationId());
              form.syncPermissionsFromObject(destination);
            }
          else if (form.getCapabilityId() != null)
            {
              RclCapability capability = super.getCapabilityService().getCapability(form.getCapabilityId(), false);
              form.syncPermissionsFromObject(capability);
            }

          aContext.getRequest().setAttribute("clientJs", form.getJsonFormData());
          return aContext.getMapping().findForward("clientJs");
        }

      // Reached only when the parameter is neither "ajax" nor "edit".
      throw new RuntimeException("Cannot process ManagePermissionsAction, " +
                                 "unrecognized parameter [" + param + "]");
    }
  }
