/*
 * Prepares the login prompt by probing each Cognos instance set up for application authentication.
 * For each instance it gets the preferred endpoints and opens a CRN facade with the
 * service-account credentials they carry. It then lists the available namespaces and records the
 * result in a bean. A failure is logged. The instance is kept as unreachable with no namespaces
 * only if its routing decision was obtained before the failure; otherwise it is left out of the
 * list. The beans go to the form and control forwards to "display".
 */
package com.zennoza.rcl.web.security;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnNamespace;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginPromptAction extends Action {
    private static final Log log = LogFactory.getLog(LoginPromptAction.class);

    public ActionForward execute(ActionMapping anActionMapping,
                                 ActionForm aForm,
                                 HttpServletRequest aRequest,
                                 HttpServletResponse aResponse) throws Exception {
        LoginPromptForm loginform = (LoginPromptForm) aForm;
        // The configuration service is looked up by bean name from the application context, not
        // injected.
        ICognosConfigurationService
            cognosConfigurationService =
            (ICognosConfigurationService)
                AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
        Set<ICognosInstance>
            cognosInstances =
            cognosConfigurationService.getDefaultConfiguration()
                                      .getCognosInstancesForApplicationAuthentication();
        // The beans follow the set's iteration order, which also sets the order of instances in
        // the page's JavaScript.
        List<CognosInstanceWithNamespaceInfoBean> cognosInfo = new ArrayList<>();
        ICognosRoutingDecision routingDecision;
        for (ICognosInstance eachCognosInstance : cognosInstances) {
            // Cleared on every pass so that the catch block never records an earlier instance's
            // decision against a failing one.
            routingDecision = null;
            try {
                routingDecision = eachCognosInstance.getPreferredEndpoints();
                List<CrnNamespace>
                    availableNamespaces =
                    CrnUtil.getAvailableNamespaces(new CrnFacade(routingDecision.getCrnSettingsAndServiceAccountCredentials()));
                // An instance that answers with an empty namespace list is recorded but marked
                // unreachable, the same as one that failed.
                cognosInfo.add(new CognosInstanceWithNamespaceInfoBean(availableNamespaces.size() > 0,
                                                                       routingDecision,
                                                                       availableNamespaces));
            } catch (Exception e) {
                log.error("exception while trying to communicate with CognosInstance [" +
                          eachCognosInstance +
                          "], exception = [" +
                          e.getMessage() +
                          "]", e);
                // If getPreferredEndpoints itself threw, there is no decision to build a bean
                // from, so the instance is dropped.
                if (routingDecision != null) {
                    cognosInfo.add(new CognosInstanceWithNamespaceInfoBean(false,
                                                                           routingDecision,
                                                                           new ArrayList<CrnNamespace>()));
                }
            }
        }
        loginform.setCognosInfo(cognosInfo);
        return anActionMapping.findForward("display");
    }
}
