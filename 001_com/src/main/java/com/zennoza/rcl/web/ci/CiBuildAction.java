/*
 * A Struts action that picks one of three behaviours from the mapping's parameter. It writes a
 * build's status straight to the response, shows the input page, or asks the CI integration
 * service to start a pre-build and then shows the display page. Services are fetched by bean name
 * from the application context on each call.
 */
package com.zennoza.rcl.web.ci;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.ci.CiIntegrationStatus;
import com.zennoza.rcl.service.ICiIntegrationService;
import com.zennoza.rcl.service.IUserService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CiBuildAction extends Action {
    
    // methods
 
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
        HttpServletResponse response) throws Exception {
        
        // The status branch writes the reply itself, as text like "[progress] message", and
        // returns null so Struts performs no forward.
        if ("getBuildStatus".equals(mapping.getParameter())){
            // Ajax Call get status of given build ID
            CiIntegrationStatus status = getCiIntegrationService().checkStatus(request.getParameter("buildId"));
            response.setContentType("text/plain");
            // nosniff tells browsers to treat the body strictly as plain text.
            response.setHeader("X-Content-Type-Options", "nosniff");
            response.getWriter().write("[" + status.getProgressStatus() + "] " + status.getMessage());
            return null;
        } else if ("testCiBuild".equals(mapping.getParameter())) {
            return mapping.findForward("input");
        } else {
            // Any other mapping parameter, including none, takes this branch; the three request
            // parameters go to the service as received, possibly null.
            String crnCredentials = request.getParameter("crnCredentials");
            String projectPath = request.getParameter("projectPath");
            String buildId = request.getParameter("buildId");
            
            getCiIntegrationService().requestPreBuild(buildId, projectPath, crnCredentials);
            
            return mapping.findForward("display");
        }
    }
    
    public ICiIntegrationService getCiIntegrationService() {
        return (ICiIntegrationService) getBean("ciIntegrationService");
    }
    
    public IUserService getUserService() {
        return (IUserService) getBean("userService");
    }
    
    /**
     * Looks the bean up by name in the shared application context on every call, with no caching
     * here.
     */
    public Object getBean(String aBeanName) {
        return AbstractRclAppContext.getAppContext().getBean(aBeanName);
    }
}
