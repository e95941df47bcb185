/*
 * Keeps one controller object per HTTP session and stores the user's CrnFacade beside it as a
 * separate session attribute, so later requests can reach both through the session alone.
 * initialize must run first for a session; until then retrieveFromSession returns null (or throws,
 * if asked to) and getCamId returns an empty string.
 */
package com.zennoza.rcl.web.app;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A per session object for tracking components needed by web tier objects.
 */
public class RclWebtierController implements Serializable {



    //
    // class log
    //
    private final static Log log = LogFactory.getLog(RclWebtierController.class);



    //
    // fields
    //
    private final static String SESSION_KEY = "RclWebtierController";



    //
    // public methods
    //



    public void initialize(IRclUser aUser, HttpSession aSession) {
        log.debug("initializing webtier controller for user [" + aUser.getLogon() + "]");
        // The controller registers itself under a fixed key, so calling initialize again on the
        // same session replaces any earlier controller.
        aSession.setAttribute(SESSION_KEY, this);


        // put crnFacade in session under its class name
        aSession.setAttribute(CrnFacade.class.getName(), aUser.getCrnFacade());
    }


    public static RclWebtierController retrieveFromSession(HttpSession aSession) {
        // Delegates with the flag off, so a missing controller yields null rather than an
        // exception.
        return retrieveFromSession(aSession, false);
    }


    public static RclWebtierController retrieveFromSession(HttpSession aSession, boolean aErrorIfNotPresent) {
        RclWebtierController controller = (RclWebtierController)aSession.getAttribute(SESSION_KEY);

        // Only the caller's flag turns an absent controller into an error; a present controller is
        // returned either way.
        if (controller == null && aErrorIfNotPresent) {
            throw new IllegalStateException("controller not found in session at [" +  SESSION_KEY + "]");
        }

        return controller;
    }

    
    public static String getCamId(HttpSession aSession) {
        CrnFacade crnFacade = (CrnFacade)aSession.getAttribute(CrnFacade.class.getName());
        
        // An empty string, never null, signals that no facade has been stored for this session.
        return (crnFacade != null) ? crnFacade.getCamPassportId() : "";
    }
}
