/*
 * Logs a caller into the reporting server and ties that identity to the current web service
 * exchange. login asks the configuration service's default configuration to pick a server
 * instance. It then combines that instance's service-account namespace with the caller's username
 * and password, and authenticates them through the injected password callback. If authentication
 * succeeds, the username is stored on the current CXF exchange so that later processing of the
 * same call can read it.
 */
package com.zennoza.rcl.ws;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.wssecurity.PasswordCallback;

import java.io.IOException;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.phase.PhaseInterceptorChain;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@WebService(endpointInterface = "com.zennoza.rcl.ws.IWsSecurity",
            targetNamespace = "http://ws-client.example")
public class WsSecurity extends AbstractWebService implements IWsSecurity, ApplicationContextAware {
    public static final Log log = LogFactory.getLog(WsSecurity.class);

    /**
     * Performs the authentication in login, so it must be injected first.
     */
    private PasswordCallback passwordCallback;
    private EndpointImpl endpoint;
    private ApplicationContext appContext;
    

    public PasswordCallback getPasswordCallback() {
        return passwordCallback;
    }

    public void setPasswordCallback(PasswordCallback aPasswordCallback) {
        passwordCallback = aPasswordCallback;
    }

    /**
     * The configuration bean is fetched from the static application context, not from the
     * appContext field that Spring sets.
     */
    public void login(String aUsername, String aPassword) {
      ICognosConfigurationService cognosConfigService = (ICognosConfigurationService)AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
      ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();
      
      // Only the namespace comes from the service account; the username and password are the
      // caller's.
      CrnCredentials credentials = new DefaultCrnCredentials(routingDecision.getServiceAccountCredentials().getNamespace(), aUsername, aPassword);
      CrnSettingsAndCredentials settingsAndCredentials = new CrnSettingsAndCredentials(routingDecision.getCrnSettings(), credentials);

      // An IOException is rethrown as an unchecked exception. Any failure here ends login before
      // the user is placed on the exchange.
      try {
        passwordCallback.adfAuthenticate(settingsAndCredentials);
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }

      
        // Set the authenticated user name on this call's exchange, where the outgoing WS-Security
        // interceptor reads it, so each caller's answer carries its own user
        PhaseInterceptorChain.getCurrentMessage().getExchange().put("user",
                credentials.getUsername());
    }

    /**
     * Only stored; nothing in this class reads it.
     */
    public void setEndpoint(EndpointImpl aEndpoint) {
        endpoint = aEndpoint;
    }

    /**
     * Only stored; login gets its beans from AbstractRclAppContext instead.
     */
    public void setApplicationContext(ApplicationContext aApplicationContext) throws BeansException {
        this.appContext = aApplicationContext;
        
    }
}
