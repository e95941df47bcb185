/*
 * Holds the objects of one Struts action request (the servlet request and response, the action,
 * its form and mapping, and the current user) and exposes them through IActionContext, which
 * AbstractRclForm uses to read the user's preferences. The session and message resources are not
 * stored but derived on each call from the stored request and action, so setRequest changes what
 * they return. The CRN facade comes from the identity bound to the current thread, not from the
 * stored user.
 */
package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Package-private, so instances are built only inside this package and handed out as
 * IActionContext.
 */
class ActionContext
    implements
        IActionContext {

    private ActionMapping mapping;
    private ActionForm form;
    private AbstractRclAction action;
    private HttpServletRequest request;
    private HttpServletResponse response;
    private IRclUser currentRclUser;

    /**
     * References are stored as given and none is checked for null; a null request or action makes
     * getSession and getResources throw NullPointerException.
     */
    public ActionContext(HttpServletRequest aRequest, HttpServletResponse aResponse, AbstractRclAction anAction, ActionForm aForm, ActionMapping aMapping, IRclUser aCurrentRclUser) {
        request = aRequest;
        response = aResponse;
        form = aForm;
        action = anAction;
        mapping = aMapping;
        currentRclUser = aCurrentRclUser;
    }

    public IRclUser getCurrentUser() {
        return currentRclUser;
    }

    public void setCurrentUser(IRclUser aCurrentRclUser) {
        currentRclUser = aCurrentRclUser;
    }

    public ActionForm getForm() {
        return form;
    }

    public void setForm(ActionForm aForm) {
        form = aForm;
    }

    public ActionMapping getMapping() {
        return mapping;
    }

    public void setMapping(ActionMapping aMapping) {
        mapping = aMapping;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public void setRequest(HttpServletRequest aRequest) {
        request = aRequest;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    /**
     * The no-argument servlet getSession creates a session when the request has none, so this call
     * can start a new session.
     */
    public HttpSession getSession() {
        return request.getSession();
    }

    public void setResponse(HttpServletResponse aResponse) {
        response = aResponse;
    }

    public AbstractRclAction getAction() {
        return action;
    }

    /**
     * Both resource lookups delegate to the action with the stored request, so the action must be
     * set.
     */
    public MessageResources getResources() {
        return action.getResources(request);
    }

    public MessageResources getResources(String aName) {
        return action.getResources(request, aName);
    }

    public void cleanUp() {
    }

    /**
     * Reads the user from the current thread's identity, not from currentRclUser, so
     * setCurrentUser does not change which facade is returned.
     */
    public CrnFacade getCrnFacade() {
        return RclAuthentication.getCurrentThreadIdentity().getRclUser().getCrnFacade();
    }
}
