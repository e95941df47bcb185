/*
 * Serves a package's function metadata to the client. It asks the cognosConfigurationService
 * bean's default configuration to choose a Cognos instance. It then loads FunctionMetaData from
 * ReferenceDataCache for that instance's settings, the form's package path and the current user's
 * locale. The mapping parameter decides the output: Ext JS node data written straight to the
 * response, or plain script passed to the clientJs forward.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.metadata.FunctionMetaData;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.js.CrnFunctionMetaDataJsAdapter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class JsCrnFunctionMetaDataAction extends AbstractRclAction {


    private static final Log log = LogFactory.getLog(JsCrnFunctionMetaDataAction.class);


    public ActionForward executeAction(IActionContext aContext) {
        try {
            JsCrnFunctionMetaDataForm form = (JsCrnFunctionMetaDataForm)aContext.getForm();

            ICognosConfigurationService cognosConfigService = (ICognosConfigurationService)  AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");            
            ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();
            // The locale comes from the current thread's identity, so the metadata is fetched in
            // the signed-in user's language.
            FunctionMetaData fnMetaData =  ReferenceDataCache.getInstance().getFunctionMetaData(routingDecision.getCrnSettingsAndServiceAccountCredentials(), form.getPackagePath(), RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());

            log.debug("writing CrnFnMetaData as JS for [" + form.getPackagePath() +"]");
            // With parameter "ext", the result is written directly and null is returned, which
            // tells Struts the response is complete and no forward follows; any other value stores
            // the script under clientJs.
            if (aContext.getMapping().getParameter().equals("ext")) {
                String functionNodes = CrnFunctionMetaDataJsAdapter.toExtJsCrnFunctionMetaData(fnMetaData);
                aContext.getResponse().getWriter().write (functionNodes);
                return null;
            } else {
                String js = CrnFunctionMetaDataJsAdapter.toJsCrnFunctionMetaData(fnMetaData);
                aContext.getRequest().setAttribute("clientJs", js);
                return aContext.getMapping().findForward("clientJs");
            }
        } catch (Exception e) {
            // Any failure, including lookup or write errors, is logged and rethrown unchecked.
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

}
