package com.zennoza.rcl.web.framework;

import com.zennoza.ftl.startup.web.StartupServiceServlet;

import javax.servlet.ServletException;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Runs the RCL startup services, handing them the web application context that RclStartupListener
 * loaded as the implicit parameter "applicationContext".
 */
public class RclStartupServiceServlet
    extends
        StartupServiceServlet {

    public void init() throws ServletException {

        addImplicitParameter("applicationContext",
                             WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext()));
        super.init();
    }
}
