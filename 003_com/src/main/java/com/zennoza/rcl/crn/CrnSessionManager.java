/*
 * Returns the CrnFacade for the caller's HTTP session and caches it in that session. With none
 * cached, it builds one from the request's cam_passport parameter, or, if that parameter is
 * absent, redirects the client to the gateway's bridge URL. A cached facade is first checked with
 * a query; if the query throws, the facade is dropped and the client is redirected the same way.
 * After any redirect the method returns null, so callers must check for null before using the
 * facade.
 */
package com.zennoza.rcl.crn;

import java.io.Serializable;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class to manage crn sessions (facades) per user session. 
 * If no crn session is found for a user, the user is redirected
 * to the bridge url (associated with the crn gateway url). 
 */
public class CrnSessionManager
    implements Serializable
{
    private static final Log log = LogFactory.getLog(CrnProxyCache.class);

    /**
     * The fully qualified class name is the attribute key, so each HttpSession holds at most one
     * facade.
     */
    private static final String FACADE_SESSION_KEY = CrnFacade.class.getName();

    /**
     * Builds a CrnFacade and caches it in the HttpSession.
     */
    public CrnFacade getCrnFacade(HttpServletRequest aRequest, HttpServletResponse aResponse,
                                  CrnSettings aCrnSettings, String aGatewayUrl)
    {
        log.debug("CrnSessionManager.getCrnFacade");

        CrnFacade facade = null;
        HttpSession session = aRequest.getSession();
        facade = (CrnFacade) session.getAttribute(FACADE_SESSION_KEY);
        if (facade == null)
        {
            String camPassport = aRequest.getParameter("cam_passport");
            if( camPassport == null ){
                redirectToBridge(aRequest, aResponse, aGatewayUrl);
            }else{
                CamPassportCrnCredentials credentials = new CamPassportCrnCredentials(camPassport);
                facade = new CrnFacade(aCrnSettings, credentials);
                session.setAttribute(FACADE_SESSION_KEY, facade);
            }
        }
        else
        {
            try {
                // This cheap query of "~" tests whether the cached facade still works; any
                // exception counts as a stale session.
                facade.query("~");
            }
            catch (final Exception e)
            {
                // Removing the attribute first means the next request that carries a passport
                // builds a fresh facade.
                session.removeAttribute(FACADE_SESSION_KEY);
                facade = null;
                redirectToBridge(aRequest, aResponse, aGatewayUrl);
            }
        }
        return facade;
    }

    private void redirectToBridge(HttpServletRequest aRequest, HttpServletResponse aResponse, String aGatewayUrl )
    {
        try {
            StringBuffer url = aRequest.getRequestURL();
            if( aRequest.getQueryString() != null ){
                // Only the query string is URL-encoded, so it stays inside c_cmd and is not split
                // into extra bridge parameters: "a=1&b=2" becomes "a%3D1%26b%3D2".
                url.append("?").append( URLEncoder.encode(aRequest.getQueryString(), "UTF-8"));
            }
            String originalUrl = url.toString();
            String redirectPath = aGatewayUrl
                + "?b_action=xts.run&m=portal/bridge.xts&c_env=bridgeEnv.xml&c_mode=post&c_cmd="
                + originalUrl;
            log.debug("utilizing bridge :\n\n" + redirectPath);
            aResponse.sendRedirect(redirectPath);
        }
        catch (Exception e)
        {
            // Any failure from encoding or sendRedirect is rethrown unchecked.
            throw new RuntimeException("Error redirecting to bridge.xts" + e);
        }
    }
}
