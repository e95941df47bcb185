package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.security.IRclUser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Access to the objects of one Struts action call: the request, response, session, form, mapping,
 * action, message resources and the search user. Callers read them from here rather than receiving
 * each one separately.
 */
public interface IActionContext {

    /**
     * @return the search user associated with the http request.
     */
    public IRclUser getCurrentUser();

    /**
     * @return the action form
     */
    public ActionForm getForm();

    /**
     * @return the form action mapping.
     */
    public ActionMapping getMapping();

    /**
     * @return the current http request.
     */
    public HttpServletRequest getRequest();

    /**
     * @return the current http response.
     */
    public HttpServletResponse getResponse();

    /**
     * @return the current http session.
     */
    public HttpSession getSession();

    /**
     * Cleans up here.
     */
    public void cleanUp();

    /**
     * @return the struts action that this action context is created for
     */
    public AbstractRclAction getAction();

    /**
     * @return the org.apache.struts.util.MessageResources instance that is shared by the application as a whole under the default bundle.
     */
    public MessageResources getResources();

    /**
     * @return the org.apache.struts.util.MessageResources instance that is shared by the application under the specified bundle key.
     */
    public MessageResources getResources(String aName);

    /**
     * @return the crn facade.
     */
    public CrnFacade getCrnFacade();

}
