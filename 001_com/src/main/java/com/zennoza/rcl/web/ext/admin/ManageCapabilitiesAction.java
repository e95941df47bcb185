/*
 * Handles the admin requests for capabilities by choosing one of five handlers from the action
 * mapping's parameter. Each handler works on the shared ManageCapabilitiesForm and usually stores
 * a JSON string as the clientJs request attribute before forwarding to the clientJs view. The add
 * and edit handlers fill the form and its nested permissions form for the client. The save handler
 * reads back the operation flag they set to decide whether to create a new capability or update a
 * stored one. The fetch handler hands the whole list to the form, which sorts and pages it.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.security.CreateCapabilityResult;
import com.zennoza.rcl.security.ICapabilityService;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;

public class ManageCapabilitiesAction extends AbstractExtAction {
    private static final Log log = LogFactory.getLog(ManageCapabilitiesAction.class);


    //~ Methods ========================================================================================================

    @Override
    public ActionForward executeAction(IActionContext aContext) {
        // The parameter comes from the Struts mapping configuration rather than the request, so
        // each mapped URL is bound to exactly one handler; any other value throws
        // IllegalStateException.
        String param = aContext.getMapping().getParameter();
        if ("fetch".equals(param)) return fetchCapabilities(aContext);
        else if ("editCapability".equals(param)) return editCapability(aContext);
        else if ("addCapability".equals(param)) return addCapability(aContext);
        else if ("saveCapability".equals(param)) return saveCapability(aContext);
        else if ("deleteCapability".equals(param)) return deleteCapability(aContext);
        else throw new IllegalStateException("don't know how to handle param [" + param + "]");
    }

    private ActionForward fetchCapabilities(IActionContext aContext) {
        ManageCapabilitiesForm form = (ManageCapabilitiesForm) aContext.getForm();
        // The form keeps this list, and getPagedJsonCapabilityList sorts it in place and slices
        // out the page requested by the posted start, limit, sort and dir values.
        List capabilities = getCapabilityService().getAllCapabilities(false);
        form.setAllCapabilities(capabilities);

        aContext.getRequest().setAttribute("clientJs", form.getPagedJsonCapabilityList());
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward addCapability(IActionContext aContext) {
        ManageCapabilitiesForm form = (ManageCapabilitiesForm) aContext.getForm();
        MessageSource localizedStrings = getLocalizedStrings();

        // Fills a template for a new capability: a localized default name, parent path root, a
        // null id and operation add, which saveCapability reads to build a new RclCapability
        // instead of loading one.
        form.setPageTitle(localizedStrings.getMessage(
            "admin.capabilities.add.title", new Object[0], getUserLocale().getJavaLocale()));
        form.setCapabilityName(localizedStrings.getMessage(
            "admin.capabilities.add.newCapabilityName", new Object[0], getUserLocale().getJavaLocale()));
        form.setParentCapabilityPath("root");
        form.setCapabilityId(null);
        form.setOperation("add");

        // New capabilities start out inheriting permissions. The namespace comes from the current
        // user's credentials, and the all-roles label is localized.
        form.getPermissionsForm().setCanInheritPermissions(true);
        form.getPermissionsForm().setInheritPermissions(true);
        form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
        form.getPermissionsForm().setAllRolesString(localizedStrings.getMessage("admin.managePermissions.allPermissions",
            new Object[0], getUserLocale().getJavaLocale()));

        // The client receives the name, parent path, id and permissions JSON in one success
        // envelope.
        aContext.getRequest().setAttribute("clientJs", form.getJsonCapability());
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward editCapability(IActionContext aContext) {
        MessageSource localizedStrings = getLocalizedStrings();
        ManageCapabilitiesForm form = (ManageCapabilitiesForm) aContext.getForm();

        form.setPageTitle(localizedStrings.getMessage(
            "admin.capabilities.edit.title", new Object[0], getUserLocale().getJavaLocale()));

        // Loads the capability by the id posted from the client, then copies its parent path, id
        // and user-locale name into the form.
        RclCapability capability = super.getCapabilityService().getCapability(form.getCapabilityId(), true);

        form.setParentCapabilityPath(capability.getParentCapability().getPath());
        form.setCapabilityId(capability.getId());
        RclLocale userLocale = getUserLocale();
        form.setCapabilityName(capability.getName(userLocale));
        form.getPermissionsForm().setCanInheritPermissions(true);
        // Copies the capability's stored permissions into the permissions form, whereas the add
        // handler only switches inheritance on.
        form.getPermissionsForm().syncPermissionsFromObject(capability);
        form.getPermissionsForm().setNamespace(aContext.getCurrentUser().getCrnCredentials().getNamespace());
        form.getPermissionsForm().setAllRolesString(localizedStrings.getMessage("admin.managePermissions.allPermissions",
            new Object[0], getUserLocale().getJavaLocale()));
        form.setOperation("edit");

        aContext.getRequest().setAttribute("clientJs", form.getJsonCapability());
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward saveCapability(IActionContext aContext) {
        MessageSource localizedStrings = getLocalizedStrings();

        try {
            ManageCapabilitiesForm form = (ManageCapabilitiesForm) aContext.getForm();
            ICapabilityService capService = super.getCapabilityService();

            // The operation value set by the add or edit handler chooses the branch. Edit reloads
            // the stored capability; any other value, including null, builds a new one from the
            // posted name.
            RclCapability cap = ("edit".equals(form.getOperation())) ?
                capService.getCapability(form.getCapabilityId(), true) : new RclCapability(form.getCapabilityName());

            // Rejects names longer than 255 characters before any create or update call. For
            // example, a 256-character name returns the localized error and the service is never
            // reached.
            if (form.getCapabilityName().length() > 255) {
                // system name over 255 chars.
                aContext.getRequest().setAttribute("clientJs",
                    buildExtErrorMessage(localizedStrings.getMessage(
                        "admin.capability.edit.cannotRenameSize", new Object[0], getUserLocale().getJavaLocale())));
                return aContext.getMapping().findForward("clientJs");
            }

            String parentPath = form.getParentCapabilityPath();
            // A capability without an id goes through createRclCapability, which reports failure
            // by code rather than by exception. Parent-not-found and duplicate-name each get their
            // own message, and any other code gets the generic one.
            if (cap.getId() == null) {
                CreateCapabilityResult result = capService.createRclCapability(cap, parentPath);
                if (result.failed()) {
                    if (CreateCapabilityResult.FailureCode.PARENT_NOT_FOUND == result.getFailureReasonCode()) {
                        return parentPathInvalid(form, parentPath, aContext);
                    } else if (CreateCapabilityResult.FailureCode.DUPLICATE_NAME == result.getFailureReasonCode()) {
                        return duplicateName(form, aContext);
                    } else return generalFailure(form, aContext, result);
                } else {
                    // Permissions are synced onto the object the service returned, not onto the
                    // one passed in.
                    cap = result.getRclCapability();
                    form.getPermissionsForm().syncPermissionsToObject(cap);
                }
            } else {
                cap.setSystemName(form.getCapabilityName());
                // Catches the case where a given capability path is modified "as a super path" of itself. i.e.
                // moving /root/a to /root/a/b thereby creating an infinite loop tree structure.
                //
                // note the check for equality of parent paths is an optimization.
                if ((!cap.getParentCapability().getPath().equals(parentPath)) &&
                    (parentPath != null && (parentPath.equals(cap.getPath()) ||
                        parentPath.startsWith(cap.getPath() + "/")))) {
                    // Example: moving /root/a under /root/a/b matches the prefix /root/a/, but
                    // /root/ab does not, because the slash is part of the prefix. This rejection
                    // forwards to capabilityDetails with the message in the form, not to clientJs.
                    form.setInvalidMessage(localizedStrings.getMessage("admin.capabilities.edit.cannotMoveCapability",
                        new Object[0], getUserLocale().getJavaLocale()));
                    return aContext.getMapping().findForward("capabilityDetails");
                }

                // An unknown parent path returns the same error the create path uses.
                // updateRclCapability is only reached after the parent lookup succeeds.
                RclCapability parentCap = capService.getCapability(parentPath, false);
                if (parentCap == null) return parentPathInvalid(form, parentPath, aContext);
                cap.setParentCapability(parentCap);
                // The new parent and the permissions are both applied before the single update
                // call.
                form.getPermissionsForm().syncPermissionsToObject(cap);
                capService.updateRclCapability(cap);
            }

            aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
            return aContext.getMapping().findForward("clientJs");
        } catch (Exception e) {
            // Any exception from a lookup, create or update is logged and sent to the client as an
            // Ext error message instead of propagating.
            log.error("Error saving custom prompt.", e);
            aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
            return aContext.getMapping().findForward("clientJs");
        }
    }

    /**
     * Shared by the create and update paths. The rejected parent path is passed as the message
     * argument so that it appears in the localized text.
     */
    private ActionForward parentPathInvalid(ManageCapabilitiesForm aForm, String aParentPath, IActionContext aContext) {
        MessageSource localizedStrings = getLocalizedStrings();
        aContext.getRequest().setAttribute("clientJs",
            buildExtErrorMessage(localizedStrings.getMessage(
                "admin..capabilities.edit.parentCapabilityNotExist", new Object[] { aParentPath },
                getUserLocale().getJavaLocale()
            )));
        return aContext.getMapping().findForward("clientJs");
    }

    /**
     * Reached only from the create path, when the service reports DUPLICATE_NAME.
     */
    private ActionForward duplicateName(ManageCapabilitiesForm aForm, IActionContext aContext) {
        MessageSource localizedStrings = getLocalizedStrings();
        aContext.getRequest().setAttribute("clientJs",
            buildExtErrorMessage(localizedStrings.getMessage(
                "management.duplicateName", new Object[0], getUserLocale().getJavaLocale()
            )));
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward generalFailure(ManageCapabilitiesForm aForm, IActionContext aContext,
        CreateCapabilityResult aResult) {
        MessageSource localizedStrings = getLocalizedStrings();

        // The full result object goes to the log at warn level, while the client sees only the
        // generic localized error.
        log.warn("Failure occurred adding capability [" + aResult + "]");
        aContext.getRequest().setAttribute("clientJs",
            buildExtErrorMessage(localizedStrings.getMessage("management.validation.defaultError", new Object[0],
                getUserLocale().getJavaLocale())));
        return aContext.getMapping().findForward("clientJs");
    }

    private ActionForward deleteCapability(IActionContext aContext) {
        ManageCapabilitiesForm form = (ManageCapabilitiesForm) aContext.getForm();
        // The id comes from targetCapabilityId rather than capabilityId, and the name is used only
        // in this log line. Unlike save, this handler does not catch exceptions from the service.
        log.info("user [" + aContext.getCurrentUser().getLogon() +
            "] is deleting the following capability id [" + form.getTargetCapabilityId() + "] name [" +
            form.getCapabilityName() + "]");
        super.getCapabilityService().deleteCapability(form.getTargetCapabilityId());

        aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
        return aContext.getMapping().findForward("clientJs");
    }

}
