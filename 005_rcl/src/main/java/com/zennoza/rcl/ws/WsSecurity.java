package com.zennoza.rcl.ws;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.wssecurity.PasswordCallback;

import java.io.IOException;
import java.util.List;

import javax.jws.WebService;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.ws.security.wss4j.WSS4JOutInterceptor;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

@WebService(endpointInterface = "com.zennoza.rcl.ws.IWsSecurity",
            targetNamespace = "http://ws-client.example")
public class WsSecurity extends AbstractWebService implements IWsSecurity, ApplicationContextAware {
    public static final Log log = LogFactory.getLog(WsSecurity.class);

    private PasswordCallback passwordCallback;
    private EndpointImpl endpoint;
    private ApplicationContext appContext;
    

    public PasswordCallback getPasswordCallback() {
        return passwordCallback;
    }

    public void setPasswordCallback(PasswordCallback aPasswordCallback) {
        passwordCallback = aPasswordCallback;
    }

    public void login(String aUsername, String aPassword) {
      ICognosConfigurationService cognosConfigService = (ICognosConfigurationService)AbstractRclAppContext.getAppContext().getBean("cognosConfigurationService");
      ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();
      
      CrnCredentials credentials = new DefaultCrnCredentials(routingDecision.getServiceAccountCredentials().getNamespace(), aUsername, aPassword);
      CrnSettingsAndCredentials settingsAndCredentials = new CrnSettingsAndCredentials(routingDecision.getCrnSettings(), credentials);

      try {
        passwordCallback.adfAuthenticate(settingsAndCredentials);
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }

      
        // Set the authenticated user name on the outgoing WS-Security interceptors
        final List outInterceptors = endpoint.getOutInterceptors();

        for (final Object interceptor : outInterceptors) {
            if (interceptor instanceof WSS4JOutInterceptor) {
                final WSS4JOutInterceptor wss4jInterceptor = (WSS4JOutInterceptor)interceptor;
                wss4jInterceptor.setProperty("user",
                        credentials.getUsername());
            }
        }
    }

    public void setEndpoint(EndpointImpl aEndpoint) {
        endpoint = aEndpoint;
    }

    public void setApplicationContext(ApplicationContext aApplicationContext) throws BeansException {
        this.appContext = aApplicationContext;
        
    }
}
