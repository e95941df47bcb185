package com.zennoza.rcl.web.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.service.IUserService;
import com.zennoza.rcl.web.security.LoginPromptForm;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.servlet.Filter;
import javax.servlet.ServletContextEvent;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionServlet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.matchers.GroupMatcher;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.orm.hibernate5.support.OpenSessionInViewFilter;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Starts the web application as web.xml does (context, start-up services, Struts) on the stand-in
 * BI server, and logs on through the Spring Security chain.
 */
public class StartupAndLogonTest {

    private static final String USER = "jsmith";
    private static final String PASSWORD = "jsmith";

    private static MockServletContext servletContext;
    private static RclStartupListener listener = new RclStartupListener();
    private static WebApplicationContext context;
    private static ActionServlet actionServlet = new ActionServlet();
    private static Filter openSessionInView = new OpenSessionInViewFilter();

    @BeforeClass
    public static void start() throws Exception {
        servletContext = new MockServletContext("001_com/src/main/webapp", new FileSystemResourceLoader());
        servletContext.setContextPath("/rcl");
        servletContext.addInitParameter("contextConfigLocation", webXmlParameter("contextConfigLocation"));
        listener.contextInitialized(new ServletContextEvent(servletContext));
        context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);

        new RclStartupServiceServlet().init(new MockServletConfig(servletContext, "startup"));

        MockServletConfig strutsConfig = new MockServletConfig(servletContext, "action");
        strutsConfig.addInitParameter("config", webXmlParameter("config"));
        actionServlet.init(strutsConfig);

        MockFilterConfig filterConfig = new MockFilterConfig(servletContext, "openSessionInViewFilter");
        filterConfig.addInitParameter("sessionFactoryBeanName", "rclSessionFactory");
        openSessionInView.init(filterConfig);
    }

    /**
     * The value of a context or servlet parameter of web.xml.
     */
    private static String webXmlParameter(String aName) throws Exception {
        String webXml = new String(Files.readAllBytes(Paths.get("001_com/src/main/webapp/WEB-INF/web.xml")), "UTF-8");
        return webXml.replaceAll("(?s).*<param-name>" + aName + "</param-name>\\s*<param-value>(.*?)</param-value>.*", "$1");
    }

    @AfterClass
    public static void stop() {
        actionServlet.destroy();
        listener.contextDestroyed(new ServletContextEvent(servletContext));
    }

    @Test
    public void startupServicesRunToTheLast() throws Exception {
        Scheduler scheduler = (Scheduler) context.getBean("scheduler");
        assertTrue(scheduler.isStarted());
        // RclJobsStartupService, the last one, installed the system jobs
        assertFalse(scheduler.getJobKeys(GroupMatcher.jobGroupEquals("SYSTEM_TASKS")).isEmpty());
    }

    @Test
    public void logonReachesTheWorkspaceAndCreatesTheUser() throws Exception {
        MockHttpServletResponse logon = logOn(PASSWORD);
        assertEquals("/rcl/secure/actions/enterApplication.do", logon.getRedirectedUrl());

        MockHttpServletResponse entry = request("GET", "/secure/actions/enterApplication.do", lastRequest.getSession());
        assertEquals("/secure/actions/ext/frameSet.do", entry.getForwardedUrl());
        IUserService userService = (IUserService) context.getBean("userService");
        assertNotNull(userService.getUser(USER).getUser());
    }

    @Test
    public void adminPagesNeedAnAdminGroup() throws Exception {
        logOn(PASSWORD);
        MockHttpServletResponse adminPage = request("GET", "/secure/actions/admin/flushCaches.do", lastRequest.getSession());
        assertEquals(403, adminPage.getStatus());
    }

    @Test
    public void wrongPasswordComesBackToTheLoginPage() throws Exception {
        MockHttpServletResponse logon = logOn(PASSWORD + "x");
        assertEquals("/rcl/login.do?login_error=1", logon.getRedirectedUrl());
        assertNotNull(lastRequest.getSession().getAttribute("SPRING_SECURITY_LAST_EXCEPTION"));
    }

    @Test
    public void securePagesNeedALogon() throws Exception {
        MockHttpServletResponse response = request("GET", "/secure/actions/enterApplication.do", null);
        assertTrue(response.getRedirectedUrl(), response.getRedirectedUrl().endsWith("/rcl/login.do"));
    }

    /**
     * Logs on with the first BI server instance and namespace that the login page offers.
     */
    private MockHttpServletResponse logOn(String aPassword) throws Exception {
        MockHttpServletResponse loginPage = request("GET", "/login.do", null);
        assertEquals("/WEB-INF/pages/login.jsp", loginPage.getForwardedUrl());
        String cognosInfoJs = ((LoginPromptForm) lastRequest.getAttribute("loginPromptForm")).getCognosInfoJs();
        assertTrue(cognosInfoJs, cognosInfoJs.contains("online: true"));
        String instanceId = cognosInfoJs.replaceAll("(?s).*?\\{ id: (-?\\d+),.*", "$1");
        String namespace = cognosInfoJs.replaceAll("(?s).*?namespaces: \\[\\{id: '([^']*)'.*", "$1");

        MockHttpServletRequest logon = newRequest("POST", "/j_spring_security_check", null);
        logon.addParameter("j_cognosInstance", instanceId);
        logon.addParameter("j_namespace", namespace);
        logon.addParameter("j_username", USER);
        logon.addParameter("j_password", aPassword);
        return run(logon);
    }

    private MockHttpServletRequest lastRequest;

    private MockHttpServletResponse request(String aMethod, String aPath, HttpSession aSession) throws Exception {
        return run(newRequest(aMethod, aPath, aSession));
    }

    private MockHttpServletRequest newRequest(String aMethod, String aPath, HttpSession aSession) {
        MockHttpServletRequest request = new MockHttpServletRequest(servletContext, aMethod, "/rcl" + aPath);
        request.setContextPath("/rcl");
        request.setServletPath(aPath);
        if (aSession != null) {
            request.setSession(aSession);
        }
        return request;
    }

    private MockHttpServletResponse run(MockHttpServletRequest aRequest) throws Exception {
        lastRequest = aRequest;
        MockHttpServletResponse response = new MockHttpServletResponse();
        new MockFilterChain(actionServlet, openSessionInView, context.getBean("springSecurityFilterChain", Filter.class))
            .doFilter(aRequest, response);
        return response;
    }
}
