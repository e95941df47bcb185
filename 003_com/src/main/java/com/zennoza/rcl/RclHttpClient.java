/*
 * Keeps one shared HttpClient backed by a multithreaded connection manager whose per-host and
 * total limits come from RclEnvironment. executeMethod is the single entry point for requests.
 * With a CrnFacade, the request goes to the dispatcher's host and port and carries a cam_passport
 * cookie in a fresh HttpState. Without one, the method runs against whatever host it names.
 */
package com.zennoza.rcl;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettings;

import java.io.IOException;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * apache common http wrapper
 * 
 */
public class RclHttpClient {

   /**
    * Built eagerly when the class loads, so RclEnvironment must be able to supply the connection
    * limits at that moment.
    */
   private static final RclHttpClient instance = new RclHttpClient();

    private HttpClient httpClient;

    /*
     * Use <code>getInstance()</code> instead of constructor
     */
    protected RclHttpClient() {
        MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        this.httpClient = new HttpClient(connectionManager);
        // The limits are set after the client is constructed, but the client keeps a reference to
        // this same manager, so they still apply to every request.
        connectionManager.setMaxConnectionsPerHost(RclEnvironment.getHttpClientMaxConnectionsPerHost());
        connectionManager.setMaxTotalConnections(RclEnvironment.getHttpClientMaxTotalConnections());
    }

    public static RclHttpClient getInstance() {
        return instance;
    }

    public static HttpClient getHttpClient() {
        return getInstance().httpClient;
    }

    public static HttpState getHttpState(CrnFacade aCrnFacade) {

        // A new state is built on each call, so the cookie always carries the facade's current
        // passport id and no cookies leak between calls.
        HttpState initialState = new HttpState();

        // Add cam_passport to initial state
        Cookie camPassportCookie = new Cookie(
            aCrnFacade.getCrnSettings().getDispatcherUrl().getHost(),
            "cam_passport",
            aCrnFacade.getCamPassportId(),
            "/",
            null,
            false);

        initialState.addCookie(camPassportCookie);
        initialState.setCookiePolicy(2);

        return initialState;
    }

    public static HostConfiguration getHostConfiguration(CrnSettings aCrnSettings) {
        HostConfiguration hostConfig = new HostConfiguration();
        hostConfig.setHost(aCrnSettings.getDispatcherUrl().getHost(), aCrnSettings.getDispatcherUrl().getPort());
        return hostConfig;
    }

    /* use this method instead of the native one */
    public static int executeMethod(HttpMethodBase aMethodBase, CrnFacade aCrnFacade) throws IOException {
        // Given a facade, the request targets the dispatcher host and sends the passport cookie.
        // Given null, the method runs with the client's default host settings and state.
        return aCrnFacade != null ? getInstance().httpClient.executeMethod(getHostConfiguration(aCrnFacade.getCrnSettings()), aMethodBase,
            getHttpState(aCrnFacade)) : getInstance().httpClient.executeMethod(aMethodBase);
    }
}
